/*
 * Binds a UDP port at construction and, while running, logs the sender's address and a timestamp
 * for each datagram it receives, ignoring the contents. A single background UDPReceiver thread
 * blocks in receive. stop clears isRunning and closes the socket, which makes receive throw
 * SocketException and lets the thread finish.
 */
package gui.net;

import gui.ConsolePanelBuilder;
import gui.GUIPanel;
import gui.TimeConverter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

public class UdpPacketReceiver {

  private DatagramSocket datagramSocket;

  private DatagramPacket receivePacket;

  private volatile boolean isRunning;

  private ConsolePanelBuilder console;
  private GUIPanel guiPanel;
  
  public UdpPacketReceiver(int port, ConsolePanelBuilder console, GUIPanel guiPanel) throws SocketException {
    this.console = console;
    this.guiPanel = guiPanel;
    datagramSocket = new DatagramSocket(port);
    // One packet with a 17-byte buffer is reused for every receive, and longer datagrams are
    // truncated to fit it.
    byte receiveBuffer[] = new byte[17];
    receivePacket = new DatagramPacket(receiveBuffer, receiveBuffer.length);
  }

  /**
   * 実行中フラグ <br/>
   * @return true:実行中
   */
  public boolean isRunning() {
    return isRunning;
  }

  /**
   * 送受信スレッド開始 <br/>
   */
  public void start() {
    if (isRunning) {
      return;
    }
    isRunning = true;
    new Thread(new UDPReceiver()).start();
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
    datagramSocket.close();
  }

  private class UDPReceiver implements Runnable {

    public void run() {
      try {
        while (isRunning) {
          // 受信
          try {
            datagramSocket.receive(receivePacket);
            console.write("Recv (" + receivePacket.getAddress().getHostAddress()
                + ") : " + TimeConverter.convertToString(
                    System.currentTimeMillis()));
          } catch (SocketException se) {
            // After stop has already closed the socket, this call returns at once because
            // isRunning is false, and the while condition then ends the loop.
            stop();
          }
        }
      } catch (Exception e) {
        console.write(e.getMessage());
      }
    }
  }
}
