/*
 * Connects to a TCP server at construction. On start it sends a fixed text line count times from a
 * background thread, one second apart. stop is shared by the GUI, the end of the loop and send's
 * error path, and the isRunning guard lets only the first call reset the button and close the
 * socket.
 */
package gui.net;

import gui.ConsolePanelBuilder;
import gui.GUIPanel;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

public class TcpPacketSender {

  private Socket socket;

  private String serverIp;

  private int serverPort;

  /**
   * Numbers successful sends from 0 and is never reset, so numbering continues across calls to
   * start.
   */
  private long counter;

  private PrintWriter output;

  private volatile boolean isRunning;

  private ConsolePanelBuilder console;
  private GUIPanel guiPanel;

  public TcpPacketSender(String ip, int port, GUIPanel guiPanel, ConsolePanelBuilder console) throws IOException {
    this.guiPanel = guiPanel;
    serverIp = ip;
    serverPort = port;
    this.console = console;
    console.write("=== TCP Packet Sender ===");
    console.write("MyIP : " + InetAddress.getLocalHost());
    // The connection is made here, so an unreachable server fails the constructor rather than
    // start.
    socket = new Socket(ip, port);
    output = new PrintWriter(socket.getOutputStream());
    console.write("Connect to : " + ip + " (" + port + ")");
  }

  /**
   * 送受信スレッド実行中か
   * @return true : 実行中
   */
  public boolean isRunning() {
    return isRunning;
  }

  /**
   * 送受信スレッド開始
   */
  public void start(final int count) {
    if (isRunning) {
      return;
    }
    isRunning = true;
    // 送信スレッド
    new Thread(new Runnable() {
      @Override
      public void run() {
        console.write("Sending times : " + count + "\n");
        // With count 3 the loop runs send, sleep, send, sleep, send, sleep and then stop, so a
        // sleep also follows the last send.
        for (int i = 0; i < count && isRunning; i ++) {
          send();
          if (!isRunning) {
            break;
          }
          try {
            console.write("Sleep 1 sec");
            // An interrupt only shortens this wait, and the loop goes on.
            Thread.sleep(1 * 1000);
          } catch (InterruptedException ex) {
            // ignore
          }
        }
        stop();
      }
    }).start();
  }

  /**
   * パケット送信
   */
  private void send() {
    output.println("send a tcp packet");
    output.flush();
    // PrintWriter swallows I/O exceptions, so checkError is the only sign that the write or flush
    // failed.
    if (output.checkError()) {
      console.write("Send error : " + serverIp + " (" + serverPort + ")");
      stop();
      return;
    }
    console.write("Send to (" + (counter++)+ ") : " + serverIp 
        + " (" + serverPort + ")");
  }

  /**
   * 送受信スレッド終了
   */
  public void stop() {
    if (!isRunning) {
      return;
    }
    guiPanel.resetButton();
    console.write("Stop sending");
    try {
      isRunning = false;
      socket.close();
    } catch (IOException e) {
      // ignore
    }
  }
}
