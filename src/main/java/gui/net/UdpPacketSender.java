/*
 * Sends one fixed datagram to a given host and port count times from a background thread, one
 * second apart, and logs each send. The socket, target address and packet are built once in the
 * constructor and reused by every send. stop is reached from the GUI or when the loop ends, and it
 * resets the button and closes the socket.
 */
package gui.net;

import gui.ConsolePanelBuilder;
import gui.GUIPanel;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UdpPacketSender {

  private DatagramSocket socket;

  private InetSocketAddress remoteAddress;

  private DatagramPacket sendPacket;

  private String serverIp;

  private int serverPort;

  private long counter;

  private volatile boolean isRunning;

  private ConsolePanelBuilder console;
  private GUIPanel guiPanel;

  public UdpPacketSender(String ip, int port, final GUIPanel guiPanel, ConsolePanelBuilder console) throws SocketException {
    this.guiPanel = guiPanel;
    this.console = console;
    serverIp = ip;
    serverPort = port;
    counter = 0;
    // set socket
    socket = new DatagramSocket();
    remoteAddress = new InetSocketAddress(ip, port);
    // set packet
    byte[] sendBuffer = "send a udp packet".getBytes();
    sendPacket = new DatagramPacket(sendBuffer, sendBuffer.length, remoteAddress);

  }

  /**
   * 送受信スレッド実行中か <br/>
   * @return true : 実行中
   */
  public boolean isRunning() {
    return isRunning;
  }

  /**
   * 送受信スレッド開始 <br/>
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
        for (int i = 0; i < count && isRunning; i++) {
          try {
            send();
          } catch (Exception e) {
            console.write(e.getMessage());
          }
          if (!isRunning) {
            break;
          }
          try {
            console.write("Sleep 1 sec");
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
   * パケット送信 <br/>
   */
  private void send() throws IOException {
    socket.send(sendPacket);
    // counter starts at 0 and is never reset, so numbering continues across calls to start.
    console.write("Send to (" + (counter++) + ") : " + serverIp
        + " (" + serverPort + ")");
  }

  /**
   * 送受信スレッド終了 <br/>
   */
  public void stop() {
    if (!isRunning) {
      return;
    }
    guiPanel.resetButton();
    console.write("Stop sending");
    isRunning = false;
    socket.close();
  }
}
