/*
 * Accepts connections in its own thread, wraps each socket in a Klient and keeps the list that
 * broadcast writes every line to. The list-changing and broadcast methods share the handler's
 * lock, so no client is added or removed during a broadcast loop.
 */
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

public class KlientHandler extends Thread {
  private Server servlet;
  private ArrayList klienter=new ArrayList();
  private ServerSocket socket1;
  private boolean online=true;


  public KlientHandler(ServerSocket s1,Server servlet){     
    socket1=s1;
    this.servlet=servlet;
  }
  
  protected synchronized void addKlient(Socket s){
    
    Klient k=new Klient(s,this);
    klienter.add(k);

    servlet.visaAntalKlienter(klienter.size());   
    broadcast("Klient kopplad: "+s.getInetAddress().getHostAddress()+"\n");
  }
  
  public synchronized void taBortKlient(Klient k){
    klienter.remove(klienter.indexOf(k));

    servlet.visaAntalKlienter(klienter.size());
  }
    
  public synchronized void broadcast(String st){
    if (!st.endsWith("\n")) st+="\n";
   
    for(int i=0;i<klienter.size();i++)
      ((Klient) klienter.get(i)).sendMessage(st);        

    servlet.logg("Broadcast: "+st);
  }

  public void run(){
    try{
      // setOffline closes socket1, so a blocked accept throws IOException and run ends.
      while(this.online)
        addKlient(socket1.accept());    
    }
    catch(IOException e){}
  }

  public void setOffline(){
    try{
    socket1.close();
    }catch(IOException e){}
    online=false;
   
  }  
}
