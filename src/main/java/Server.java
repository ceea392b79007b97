/*
 * Shows a window that logs every broadcast line and keeps host, port and client count in its
 * title. The constructor reads an optional port, builds the window, then connect opens the
 * ServerSocket and starts a KlientHandler thread, which calls back visaAntalKlienter and logg.
 * Closing the window stops the handler, if one started, and exits.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class Server extends JFrame {
  private JTextArea utskrift;
  private JLabel anslutna;
  private ServerSocket server;
  private KlientHandler handler;
  private String serverName="";
  int port = 2000;
  
  public Server(String args[]){
    if (args.length == 1) {      
         int angivenPort = Integer.parseInt(args[0]);
         // Example: "80" is below 1024, so port stays 2000; "5000" replaces it.
         if ((angivenPort>1023) && (angivenPort<65536)) 
             port = angivenPort;      
    }



    addWindowListener(new Exit(this));
    
    //Skapar gränssnitt för meddelande
    utskrift = new JTextArea();
    JScrollPane panel2 = new JScrollPane(utskrift);
    this.getContentPane().add(panel2,BorderLayout.CENTER);
    
    //skapar statusrad
    anslutna= new JLabel();      
    Container panel3= new JPanel();
    panel3.add(anslutna);
    this.getContentPane().add(panel3, BorderLayout.SOUTH);
    

    setSize(500,400);
    show(); 
    
    //ansluter
    this.connect(port);   
  }
  
 protected void connect(int port){  
   try{
     this.server=new ServerSocket(port);

     serverName=InetAddress.getLocalHost().getHostAddress();
   
     this.visaAntalKlienter(0);
   
     handler=new KlientHandler(server,this);
     handler.start();
     System.out.println("Server online!");    
   }
   catch(IOException e){System.out.println("Server offline!!");}
 }
  
  protected void visaAntalKlienter(int antal){    
      setTitle(" - Server: "+serverName+":"+port+" , Clients: "+antal);        
  }  
  
  protected void logg(String s){
    //lägger till string sist i meddelande och kryp ner
    if (!s.endsWith("\n")) s+="\n";
    utskrift.append(s);
    // Moving the caret to the end scrolls the pane so the newest line stays visible.
    utskrift.setCaretPosition(utskrift.getText().length());    
  }
   
  //inre klass
  static class Exit extends WindowAdapter {
      private final Server owner;
      Exit(Server server){
         owner=server;
      }
      public void windowClosing(WindowEvent e) {
        // handler saknas om servern inte kunde starta
        if (owner.handler != null)
          owner.handler.setOffline(); 
        System.exit(0);        
     }
  }
  
  //main
  public static void main(String args[]){
    new Server(args);  
  }  
}
