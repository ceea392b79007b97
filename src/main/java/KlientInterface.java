import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class KlientInterface extends JFrame {
   private JTextField prata;
   private JTextArea meddelande;
   private JLabel status;
   private ReadStream in;
   private DataOutputStream   out;
   private Socket ksocket;
   
   
   public KlientInterface(String args[]){     
      super("Chat-Klient");
      
      String host="127.0.0.1";//om inget anges körs det på localhost:2000
      int port=2000; //standardport

      if (args.length ==1) {
         host = args[0]; //om vi anger värden
      }else if (args.length ==2 ){
         host = args[0];
         int angivenPort = Integer.parseInt(args[1]);
         // Ports outside 1024 to 65535 fall back to 2000, so "80" gives 2000; a non-numeric port
         // throws.
         if ((angivenPort>1023) && (angivenPort<65536)) 
             port = angivenPort;      
      }      
      
     addWindowListener(new Exit(this));
      
      //skapar textfält
      Container panel1= new JPanel(new GridLayout(2,4));     
      panel1.add(prata = new JTextField());
      // Key events go to the focused field, not the frame, so EnterLyssnare listens here.
      prata.addKeyListener(new EnterLyssnare(this));
      this.getContentPane().add(panel1,BorderLayout.NORTH);

      //skapar gränssnitt för meddelande
      meddelande = new JTextArea();
      JScrollPane panel2= new JScrollPane(meddelande);
      this.getContentPane().add(panel2,BorderLayout.CENTER);
      
      //skapar statusrad
      status= new JLabel();      
      Container panel3= new JPanel();
      panel3.add(status);
      this.getContentPane().add(panel3,BorderLayout.SOUTH);
      

      setSize(500,400);
      show(); 

      //ansluter
      this.connect(host,port);
   }
   
   /**
    * Any connect failure ends the program, so out and in are always set once this returns.
    */
   protected void connect(String h, int p){
      this.setMedd(h);
      try {        
         ksocket= new Socket(h,p);  //socket ansluts
         out= new DataOutputStream(ksocket.getOutputStream());
       in= new  ReadStream(this,new BufferedReader(new InputStreamReader(ksocket.getInputStream(), StandardCharsets.UTF_8))); //skapar readstream till socketen
         in.start(); //startar threaden
         
         
      }catch (UnknownHostException e) {
          System.out.println("Host okänd!");
          System.exit(0);
      }catch (IOException e) {
          System.out.println("Servern nere!");
          System.exit(0);
      }     
      this.setMedd(h);
   }
   
   protected void logg(String s){
      //lägger till string sist i meddelande och kryper ner
      if (!s.endsWith("\n")) s+="\n";
      meddelande.append(s);
      // Moving the caret to the end makes the scroll pane follow the newest line.
      meddelande.setCaretPosition(meddelande.getText().length()); 
   }
   
   protected void setMedd(String s){
      //sparar meddelande i status
      status.setText("Connected to "+s+"\n");
   }

  protected void sendStream(String s){
   /*
    * skriver ut en sträng i socketenes Outstream. Detta lyssnas sedan av
    * mottagaren. 
    */

   try{
      // Empty strings send nothing, so Enter on a blank field is ignored; lines travel as UTF-8.
      if (s.length()>0){            
         out.write((s+"\n").getBytes(StandardCharsets.UTF_8));         
      }
   }
   catch(IOException e){this.setMedd("Server did not listen to message!");}      
   
  }
  
  //inre klass
  public static class ReadStream extends Thread{
   private BufferedReader input;
   private String line;     
   private boolean online;
   
   private final KlientInterface owner;
   
   
   public ReadStream(KlientInterface klientInterface, BufferedReader s){
      owner=klientInterface;
      this.line="";
      this.online=true;     

      input=s;
   }

   public void run(){
   while(this.online)   
     {
         try{
            // Waits one second only when no line is waiting, then blocks in readLine; the end of
            // the stream ends the loop.
            if (!input.ready()) sleep(1000);//kollar var 1000 ms att den finns att läsa
            
            if ((line=input.readLine()) != null) {                           
                      // logg appends a newline only if missing, so each received line ends with
                      // exactly one.
                      owner.logg(line+"\n");
            } else {
               // setMedd would put "Connected to" in front.
               this.online=false;
               owner.status.setText("Server offline");
            }
            
         }catch(InterruptedException e){}
         catch(IOException e){
            owner.setMedd("not connected");
            owner.setMedd("Server offline");
         }
 
      }
      
   }
  }
  
  //inre klass
  public static class  EnterLyssnare extends KeyAdapter{
     private final KlientInterface owner;
     public EnterLyssnare(KlientInterface klientInterface){
        owner=klientInterface;
     }
     public void keyPressed(KeyEvent e){
         // skickar om enter har slagits och om markören är i textfältet
         if ((e.getKeyCode()== KeyEvent.VK_ENTER) && (owner.prata.hasFocus())) {            
             // Trimming turns a whitespace-only entry into an empty string.
             owner.sendStream(owner.prata.getText().trim());
             owner.prata.setText(""); 
             owner.prata.requestFocus(); 
         }  
     }
  } 
  // inre klass för att stänga
   static class Exit extends WindowAdapter {
      private final KlientInterface owner;
      Exit(KlientInterface klientInterface){
         owner=klientInterface;
      }
      public void windowClosing(WindowEvent e) { 
         System.exit(0); 
     }
   }
  

  //main
  public static void main(String[] args) {
    new KlientInterface(args);    
  }
}
