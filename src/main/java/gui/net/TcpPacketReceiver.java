/*
 * Listens on a TCP port, accepts one client on a background thread and logs a timestamp for each
 * line that client sends, without the line's content. stop can be called by the GUI or by the
 * receiver when the client disconnects. It clears isRunning, resets the panel's button and closes
 * both sockets, which unblocks a pending accept or readLine.
 */
package gui.net;

import gui.ConsolePanelBuilder;
import gui.GUIPanel;
import gui.TimeConverter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpPacketReceiver {

  private ServerSocket server;

  /**
   * Volatile because the receiver thread assigns it while stop may read it from another thread. It
   * is null until a client connects.
   */
  private volatile Socket client;

  private int serverPort;

  private volatile boolean isRunning;

  private ConsolePanelBuilder console;
  private GUIPanel guiPanel;

  public TcpPacketReceiver(int port, ConsolePanelBuilder console, GUIPanel guiPanel) {
    this.guiPanel = guiPanel;
    serverPort = port;
    this.console = console;
  }

  /**
   * 送受信スレッド開始 <br/>
   * @throws IOException 
   */
  public void start() throws IOException {
    if (isRunning) {
      return;
    }
    isRunning = true;
    server = new ServerSocket();
    //ポート番号の再使用を可能にする
    server.setReuseAddress(true);
    // Binding runs on the caller's thread, so a port already in use surfaces as the IOException
    // from start.
    server.bind(new InetSocketAddress(serverPort));
    new Thread(new SocketReceiver()).start();
  }

  /**
   * 送受信スレッド停止 <br/>
   */
  public void stop() {
    if (!isRunning) {
      return;
    }
    guiPanel.resetButton();
    console.write("Stop receiving");
    isRunning = false;
    try {
      server.close();
      if (client != null) {
        client.close();
      }
    } catch (IOException ex) {
      console.write(ex.getMessage());
    }
  }

  /**
   * 送受信スレッド実行中か <br/>
   * @return true : 実行中
   */
  public boolean isRunning() {
    return isRunning;
  }

  /**
   * 送受信スレッド <br/>
   */
  private class SocketReceiver implements Runnable {
    /**
     * 送受信スレッド本体 <br/>
     */
    public void run() {
      try {
        // Only one connection is accepted per start.
        client = server.accept();
        String clientIp = client.getInetAddress().getHostAddress();
        console.write("Connected : " + clientIp);
        BufferedReader input = new BufferedReader(new InputStreamReader( 
            client.getInputStream())); 
        while (isRunning) {
          // A null line means the client closed its side, and the loop falls through to stop.
          if (input.readLine() == null) {
            break;
          }
          console.write("Recv (" + clientIp + ") : " 
              + TimeConverter.convertToString(
                  System.currentTimeMillis()));
        }
        stop();
      } catch (Exception e) {
        console.write(e.getMessage());
      }
    }
  }
}
