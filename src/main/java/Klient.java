import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Server side of one connection.
 */
public class Klient {
   private BufferedReader  in;  
   private DataOutputStream   out;
   private Socket ksocket;
   private Klient denKlient;
   private boolean online=true;
   private  KlientHandler handlare;
   private String cHost;
   
   public Klient(Socket ksocket, KlientHandler handlare){
      this.denKlient=this;
      this.ksocket=ksocket;
      this.cHost=ksocket.getInetAddress().getHostAddress();
      this.handlare=handlare;
      
      try{
	 in= new BufferedReader(new InputStreamReader(this.ksocket.getInputStream(), StandardCharsets.UTF_8));
	 out= new DataOutputStream(this.ksocket.getOutputStream());
	 // Started last so in and out are already set when the thread gets this Klient.
	 new KlientLyssnare(this).start();
      }
      catch(IOException e){}           
   }
   
   protected void sendMessage(String s){
   /*
    * skriver ut en sträng i socketens uthmottare. Detta lyssnas sedan av
    * mottagaren. 
    */
      try{
         // Empty strings send nothing; broadcast has already ended s with a newline. Lines travel
         // as UTF-8.
         if (s.length()>0)   
            out.write(s.getBytes(StandardCharsets.UTF_8));
      }
      catch(IOException e){
         System.out.println("Server did not listen to message!");      
      }
   }
   
   public void setOffline(){
      try{
	 in.close();
	 out.close();
	 ksocket.close();
      }
      catch(IOException e){}
      
      // Removal from the handler runs even if closing throws, so the client count drops.
      this.online=false;   
      handlare.taBortKlient(denKlient);
   }

   //inre klass: läser rader från klienten och skickar dem till alla
   static class KlientLyssnare extends Thread {
      private final Klient owner;
      KlientLyssnare(Klient klient){
         owner=klient;
      }
      public void run(){
         try{
            String rad;
            while(owner.online && (rad=owner.in.readLine()) != null)
               owner.handlare.broadcast(owner.cHost+": "+rad);
         }
         catch(IOException e){}
         // Klienten stängde eller anslutningen bröts.
         owner.setOffline();
      }
   }
}
