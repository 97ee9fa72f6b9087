/*
 * Builds the main Swing window: a spinner for the send count, a tab pane with a TCP panel and a
 * UDP panel, and a console along the bottom. Each panel has address and port fields plus a send
 * button and a receive button. Each button toggles its own gui.net worker: if the worker exists
 * and reports running, the button stops it; otherwise it clears the console, builds a worker from
 * the field text and starts it. While a worker runs, the tabs and the other button on that panel
 * are disabled; resetButton restores all four buttons and the tabs.
 */
package gui;

import gui.net.TcpPacketReceiver;
import gui.net.TcpPacketSender;
import gui.net.UdpPacketReceiver;
import gui.net.UdpPacketSender;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

/**
 * アプリケーションのGUIパネルを表すクラス
 */
public final class GUIPanel extends JFrame {

	/** TCP送信先IPアドレス入力欄 */
	private JTextField tcpIpField;
	/** TCPポート番号入力欄 */
	private JTextField tcpPortField;
	/** TCPパケット送信ボタン */
	private JButton tcpSendBtn;
	/** TCPパケット受信ボタン */
	private JButton tcpRecvBtn;


	/** UDP送信先IPアドレス入力欄 */
	private JTextField udpIpField;
	/** UDPポート番号入力欄 */
	private JTextField udpPortField;
	/** UDPパケット送信ボタン */
	private JButton udpSendBtn;
	/** UDPパケット受信ボタン */
	private JButton udpRecvBtn;

	/** パケット送信回数 */
	private JSpinner counter;
	/** コンソール */
	private ConsolePanelBuilder console;

	/** TCP Packet受信クラス */
	private TcpPacketReceiver tcpRecv;
	/** TCP Packet送信クラス */
	private TcpPacketSender tcpSender;
	/** UDP Packet受信クラス */
	private UdpPacketReceiver udpRecv;
	/** UDP Packet送信クラス */
	private UdpPacketSender udpSender;

	/** TabPaneを表すクラス */
	private JTabbedPane rootTab;



	/**
	 * GUIPanelコンストラクタ
	 */
	public GUIPanel() {
		// All components are built here, before main sizes the frame and shows it.
		build();
	}

	/**
	 * ボタンの表示をリセットする
	 */
	public void resetButton() {
		// Restores every button label and enabled state and the tab pane together, whichever of
		// the four handlers locked them. It is public, and the frame itself is passed to each
		// worker's constructor.
		this.rootTab.setEnabled(true);
		this.tcpSendBtn.setEnabled(true);
		this.tcpSendBtn.setText("パケット送信");
		this.tcpRecvBtn.setEnabled(true);
		this.tcpRecvBtn.setText("パケット受信");
		this.udpSendBtn.setEnabled(true);
		this.udpSendBtn.setText("パケット送信");
		this.udpRecvBtn.setEnabled(true);
		this.udpRecvBtn.setText("パケット受信");
	}

	/**
	 * GUIの初期化処理
	 */
	private void build() {
		// 送信回数指定パネル
		this.counter = new JSpinner();
		this.counter.setPreferredSize(new Dimension(100, 30));
		// The default spinner model holds Integer values, which the send handlers cast back to
		// Integer. No minimum is set, so zero or negative counts are passed to the workers
		// unchanged.
		this.counter.setValue(10);
		JPanel northPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 2));
		northPanel.add(new JLabel("ダミーパケット送信回数："));
		northPanel.add(this.counter);
		northPanel.setBorder(BorderFactory.createEtchedBorder());

		// TCPパネル
		JPanel tcp = getTcpPanel();
		// UDPパネル
		JPanel udp = getUdpPanel();

		// TabPanel
		this.rootTab = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.SCROLL_TAB_LAYOUT);
		// Order of addition sets the tab indices: TCP is 0 and UDP is 1.
		this.rootTab.addTab("TCP", tcp);
		this.rootTab.addTab("UDP", udp);

		// コンソールパネル
		this.console = new ConsolePanelBuilder();

		// 各パネルを追加
		setLayout(new BorderLayout());
		add(northPanel, BorderLayout.NORTH);
		add(this.rootTab, BorderLayout.CENTER);
		// BorderLayout gives the console its preferred 370-pixel height at the bottom, and the tab
		// pane takes the remaining space in the centre.
		add(this.console.getPanel(), BorderLayout.SOUTH);
	}

	/**
	 * TABのTCPパネルを取得する
	 * @return TCPパネル
	 */
	private JPanel getTcpPanel() {
		// TCP送信先IPアドレス入力欄を初期化
		this.tcpIpField = new JTextField("IPアドレス");
		this.tcpIpField.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
		this.tcpIpField.setPreferredSize(new Dimension(200, 30));
		// マウスダブルクリックでリセットする機能を追加
		TextClickedAction ipAction = new TextClickedAction(this.tcpIpField);
		ipAction.setEnabledClickAndClear(true, "IPアドレス", ClickedButton.Type.LEFT_DOUBLE);

		// TCPポート番号入力欄を初期化
		this.tcpPortField = new JTextField("ポート番号");
		this.tcpPortField.setPreferredSize(new Dimension(30, 30));
		// マウスダブルクリックでリセットする機能を追加
		TextClickedAction portAction = new TextClickedAction(this.tcpPortField);
		portAction.setEnabledClickAndClear(true, "ポート番号", ClickedButton.Type.LEFT_DOUBLE);

		// パケット送信パネル(IPアドレス入力欄,ポート番号入力欄)
		JPanel sendPanel = new JPanel(new SpringLayout());
		sendPanel.add(this.tcpIpField);
		sendPanel.add(new JLabel(":"));
		sendPanel.add(this.tcpPortField);
		// The arguments 1 and 3 lay out one row of three cells: address field, colon label, port
		// field.
		SpringUtilities.makeCompactGrid(sendPanel, 1, 3, 1, 1, 1, 1);

		// TCPパケット送信ボタンを初期化
		this.tcpSendBtn = new JButton("パケット送信");
		// TCPパケット送信ボタンを押した時の処理を追加
		this.tcpSendBtn.addActionListener(new ActionListener() {
			// The existing sender is checked first, so the same button both starts and stops
			// sending.
			@Override
			public void actionPerformed(ActionEvent e) {
				// TCPパケット送信中なら終了
				if (GUIPanel.this.tcpSender != null && GUIPanel.this.tcpSender.isRunning()) {
					// TCPパケット送信を中止
					GUIPanel.this.tcpSender.stop();
					// ボタンの表記をリセットする
					GUIPanel.this.resetButton();
				} else {
					// Any exception below is written to the console, and the buttons are left
					// unchanged. Examples are the placeholder "ポート番号" left in the port field,
					// which makes parseInt throw, or a throw from the sender's constructor or
					// start.
					try {
						// コンソールをクリア
						GUIPanel.this.console.clear();
						// TCPパケット送信インスタンス生成
						GUIPanel.this.tcpSender = new TcpPacketSender(
								GUIPanel.this.tcpIpField.getText(),
					            Integer.parseInt(GUIPanel.this.tcpPortField.getText()),
					            GUIPanel.this,
					            GUIPanel.this.console);

						// TCPパケット送信開始
						GUIPanel.this.tcpSender.start((Integer) GUIPanel.this.counter.getValue());
						// 他の機能のボタンを無効にする
						GUIPanel.this.rootTab.setEnabled(false);
						// These changes run only after start returns without throwing, so a failed
						// start leaves the controls usable.
						GUIPanel.this.tcpSendBtn.setText("Stop");
						GUIPanel.this.tcpRecvBtn.setEnabled(false);
					} catch (Exception ex) {
						// エラーが発生したらコンソールに表示
						GUIPanel.this.console.write(ex.getMessage());
					}
				}
			}
		});

		// TCPパケット受信ボタンを初期化
		this.tcpRecvBtn = new JButton("パケット受信");
		// TCPパケット受信ボタンを押した時の処理を追加
		this.tcpRecvBtn.addActionListener(new ActionListener() {
			// Same toggle as the send button, but for the receiver; the port field is read twice,
			// once for display and once to parse.
			@Override
			public void actionPerformed(ActionEvent e) {
				// TCPパケット受信中なら終了
				if (GUIPanel.this.tcpRecv != null && GUIPanel.this.tcpRecv.isRunning()) {
					GUIPanel.this.tcpRecv.stop();
					// ボタンの表記をリセットする
					GUIPanel.this.resetButton();
				} else {
					try {
						// コンソールをクリア
						GUIPanel.this.console.clear();
						// 自分のIPアドレスを表示
						GUIPanel.this.console.write("=== TCP Packet Receiver ===");
						// getLocalHost prints as host name and address separated by a slash. It
						// can throw UnknownHostException, which the catch below writes to the
						// console.
						GUIPanel.this.console.write("MyIP : " + InetAddress.getLocalHost());
						// TCPパケットの受信ポートを表示
						GUIPanel.this.console.write("Port : " + GUIPanel.this.tcpPortField.getText());

						// TCPパケット受信インスタンス生成
						GUIPanel.this.tcpRecv = new TcpPacketReceiver(
					            Integer.parseInt(GUIPanel.this.tcpPortField.getText()),
					            GUIPanel.this.console,
					            GUIPanel.this);

						// TCPパケット受信開始
						GUIPanel.this.tcpRecv.start();
						// 他の機能のボタンを無効にする
						GUIPanel.this.rootTab.setEnabled(false);
						// Sending on the same tab is blocked while receiving; with the tab pane
						// also disabled, the UDP controls cannot be reached.
						GUIPanel.this.tcpSendBtn.setEnabled(false);
						GUIPanel.this.tcpRecvBtn.setText("Stop");
					} catch (Exception ex) {
						// エラーが発生したらコンソールに表示
						GUIPanel.this.console.write(ex.getMessage());
					}
				}
			}
		});



		// 「TCP」というラベルを生成
		JLabel label = new JLabel("TCP  ");
		label.setFont(new Font(Font.SANS_SERIF, Font.BOLD | Font.ITALIC, 17));
		label.setForeground(Color.BLUE);

		// ボタンパネル
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(label);
		btnPanel.add(this.tcpSendBtn);
		btnPanel.add(this.tcpRecvBtn);

		// TCPパネル
		JPanel result = new JPanel(new BorderLayout());
		result.add(sendPanel, BorderLayout.CENTER);
		// The button row sits at the top of the tab and the address row fills the centre.
		result.add(btnPanel, BorderLayout.NORTH);
		result.setBorder(BorderFactory.createEtchedBorder());

		return result;
	}

	/**
	 * TABのUDPパネルを取得する
	 * @return UDPパネル
	 */
	private JPanel getUdpPanel() {
		// UDP送信先IPアドレス入力欄を初期化
		this.udpIpField = new JTextField("IPアドレス");
		this.udpIpField.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 13));
		this.udpIpField.setPreferredSize(new Dimension(200, 30));
		// マウスダブルクリックでリセットする機能を追加
		TextClickedAction ipAction = new TextClickedAction(this.udpIpField);
		// Same field setup as the TCP panel; each panel keeps its own field instances, so the two
		// tabs hold separate addresses and ports.
		ipAction.setEnabledClickAndClear(true, "IPアドレス", ClickedButton.Type.LEFT_DOUBLE);

		// UDPポート番号入力欄を初期化
		this.udpPortField = new JTextField("ポート番号");
		this.udpPortField.setPreferredSize(new Dimension(30, 30));
		// マウスダブルクリックでリセットする機能を追加
		TextClickedAction portAction = new TextClickedAction(this.udpPortField);
		portAction.setEnabledClickAndClear(true, "ポート番号", ClickedButton.Type.LEFT_DOUBLE);

		// パケット送信パネル(IPアドレス入力欄,ポート番号入力欄)
		JPanel sendPanel = new JPanel(new SpringLayout());
		sendPanel.add(this.udpIpField);
		sendPanel.add(new JLabel(":"));
		sendPanel.add(this.udpPortField);
		SpringUtilities.makeCompactGrid(sendPanel, 1, 3, 1, 1, 1, 1);

		// UDPパケット送信ボタンを初期化
		this.udpSendBtn = new JButton("パケット送信");
		// UDPパケット送信ボタンを押した時の処理を追加
		this.udpSendBtn.addActionListener(new ActionListener() {
			// Same toggle pattern as the TCP send button. Unlike that handler, this one writes a
			// header and the local address before the sender is built.
			@Override
			public void actionPerformed(ActionEvent e) {
				// UDPパケット送信中なら終了
				if (GUIPanel.this.udpSender != null && GUIPanel.this.udpSender.isRunning()) {
					// UDPパケット送信を中止
					GUIPanel.this.udpSender.stop();
					// ボタンの表記をリセットする
					GUIPanel.this.resetButton();
				} else {
					try {
						// コンソールをクリア
						GUIPanel.this.console.clear();
						// 自分のIPアドレスを表示
						GUIPanel.this.console.write("### UDP Packet Sender ###");
						// If getLocalHost throws here, the header is already on the console and no
						// sender is created.
						GUIPanel.this.console.write("MyIP : " + InetAddress.getLocalHost());

						// UDPパケット送信インスタンス生成
						GUIPanel.this.udpSender = new UdpPacketSender(
								GUIPanel.this.udpIpField.getText(),
					            Integer.parseInt(GUIPanel.this.udpPortField.getText()),
					            GUIPanel.this,
					            GUIPanel.this.console);

						// UDPパケット送信開始
						GUIPanel.this.udpSender.start((Integer) GUIPanel.this.counter.getValue());
						// 他の機能のボタンを無効にする
						GUIPanel.this.rootTab.setEnabled(false);
						// Applied only after start succeeds; the receive button on this tab stays
						// disabled until resetButton runs.
						GUIPanel.this.udpSendBtn.setText("Stop");
						GUIPanel.this.udpRecvBtn.setEnabled(false);
					} catch (Exception ex) {
						// エラーが発生したらコンソールに表示
						GUIPanel.this.console.write(ex.getMessage());
					}
				}
			}
		});

		// UDPパケット受信ボタンを初期化
		this.udpRecvBtn = new JButton("パケット受信");
		// UDPパケット受信ボタンを押した時の処理を追加
		this.udpRecvBtn.addActionListener(new ActionListener() {
			// Same toggle as the TCP receive button, using the UDP fields and worker.
			@Override
			public void actionPerformed(ActionEvent e) {
				// UDPパケット受信中なら終了
				if (GUIPanel.this.udpRecv != null && GUIPanel.this.udpRecv.isRunning()) {
					// UDPパケット受信を中止
					GUIPanel.this.udpRecv.stop();
					// ボタンの表記をリセットする
					GUIPanel.this.resetButton();
				} else {
					try {
						// コンソールをクリア
						GUIPanel.this.console.clear();
						// 自分のIPアドレスを表示
						GUIPanel.this.console.write("### UDP Packet Receiver ###");
						// The port is shown as typed, so a non-numeric value appears on the
						// console just before parseInt throws on it below.
						GUIPanel.this.console.write("MyIP : " + InetAddress.getLocalHost());
						// UDPパケットの受信ポートを表示
						GUIPanel.this.console.write("Port : " + GUIPanel.this.udpPortField.getText());

						// UDPパケット受信インスタンス生成
						GUIPanel.this.udpRecv = new UdpPacketReceiver(
					            Integer.parseInt(GUIPanel.this.udpPortField.getText()),
					            GUIPanel.this.console,
					            GUIPanel.this);

						// UDPパケット受信開始
						GUIPanel.this.udpRecv.start();
						// 他の機能のボタンを無効にする
						GUIPanel.this.rootTab.setEnabled(false);
						// Mirrors the TCP receive lock: sending on this tab is blocked and the tab
						// pane is disabled.
						GUIPanel.this.udpSendBtn.setEnabled(false);
						GUIPanel.this.udpRecvBtn.setText("Stop");
					} catch (Exception ex) {
						// エラーが発生したらコンソールに表示
						GUIPanel.this.console.write(ex.getMessage());
					}
				}
			}
		});


		// 「UDP」というラベルを生成
		JLabel label = new JLabel("UDP  ");
		label.setFont(new Font(Font.SANS_SERIF, Font.BOLD | Font.ITALIC, 17));
		// Each protocol label has its own colour (blue for TCP, pink for UDP), so the active tab
		// can be told apart at a glance.
		label.setForeground(Color.PINK);

		// ボタンパネル
		JPanel btnPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		btnPanel.add(label);
		btnPanel.add(this.udpSendBtn);
		btnPanel.add(this.udpRecvBtn);

		// UDPパネル
		JPanel result = new JPanel(new BorderLayout());
		result.add(sendPanel, BorderLayout.CENTER);
		result.add(btnPanel, BorderLayout.NORTH);
		result.setBorder(BorderFactory.createEtchedBorder());

		return result;
	}

	/**
	 * GUIパネルのエントリーポイント
	 * @param args コマンドライン引数
	 */
	public static void main(String[] args) {
		// Swing components are built on the event dispatch thread here instead of the main thread.
		EventQueue.invokeLater(new Runnable() {
			// EXIT_ON_CLOSE ends the JVM when the window closes, which also ends any worker
			// threads still running.
			public void run() {
				// GUIPanelオブジェクト生成
				GUIPanel panel = new GUIPanel();
				// Windowのサイズを設定
				panel.setSize(new Dimension(350, 550));
				// Windowを表示する
				panel.setVisible(true);
				// Windowのサイズを固定する
				panel.setResizable(false);
				// Windowを閉じる機能を追加
				panel.setDefaultCloseOperation(EXIT_ON_CLOSE);
			}
		});
	}

}
