/*
 * Sends text datagrams to one host and port, and listens on a background thread, rebroadcasting
 * each received packet as an Android broadcast. run must execute first, because it creates the
 * socket that send also uses. The socket and packets are static, so every instance shares them.
 */
package com.evmedex.udp;

import android.content.Intent;
import android.util.Log;

import com.evmedex.evydress.AppmainActivity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

public class UDPClient implements Runnable {
	private int udpPort = 0;
	private String hostIp;
	/**
	 * Loop flag for run; clearing it stops the listener within one receive timeout.
	 */
	private boolean udpLife = true;

    private static DatagramPacket packetSend;
    private static DatagramSocket socket;
    private static DatagramPacket packetRcv;
    /**
     * Datagrams longer than 1024 bytes are cut to this length.
     */
    private byte[] msgRcv = new byte[1024];
    
	public boolean isUdpLife() {
		return udpLife ? true : false;
	}

	public void setUdpLife(boolean udpLife) {
		this.udpLife = udpLife;
	}
    
    public UDPClient(String HostIp, int UdpPort) {
    	System.out.println(">>>>>UDPClient "+HostIp+":"+UdpPort);
    	hostIp = HostIp;
    	udpPort = UdpPort;
    }
    
    /**
     * Returns an empty string only when the host cannot be resolved; otherwise it returns msg,
     * even if the send throws.
     */
    public String send(String msg){
    	System.out.println(">>>>>UDPClient.send 000 "+hostIp);
        InetAddress iaHost = null;
        try {
			iaHost = InetAddress.getByName(hostIp);
        } catch (UnknownHostException e2) {
			Log.i("udpClient", "未找到服务器");
			e2.printStackTrace();
			return "";
		}
		
        System.out.println(">>>>>UDPClient.send 111");
		try {
			byte[] sendByte = msg.getBytes();
			int port = udpPort;
			packetSend = new DatagramPacket(sendByte,sendByte.length,iaHost,port);
	        System.out.println(">>>>>UDPClient.send 222");
	       socket.send(packetSend);
	       System.out.println(">>>>>UDPClient.send 发送成功 "+msg );
		} catch (IOException e) {
			e.printStackTrace();
			Log.i("udpClient", "发送失败:"+e.getMessage());
		}
		return msg;    	
    }
    
	@Override
	public void run() {
   		try {
   	        socket = new DatagramSocket();
   	        // The timeout surfaces as an IOException, so the loop re-checks udpLife at least every
   	        // 6000 ms.
   	        socket.setSoTimeout(6000);
		} catch (SocketException e1) {
			Log.i("udpClient", "建立接收数据报失败");
			e1.printStackTrace();
			return;
		}
        packetRcv = new DatagramPacket(msgRcv, msgRcv.length);
        while(udpLife){
            try {
	        	Log.i("udpClient", "UDP监听");
	        	socket.receive(packetRcv);
	        	// Uses the packet's offset and length, not the whole buffer.
	        	String strReceive = new String(packetRcv.getData(),packetRcv.getOffset(),packetRcv.getLength());
	        	
	        	Intent intent = new Intent();
	        	// Receivers read the text from the extra of the same name as the action.
	        	intent.setAction("udpRcvMsg");
	        	intent.putExtra("udpRcvMsg", strReceive);  
	        	AppmainActivity.instance.sendBroadcast(intent);  
	        	
	        	Log.i("Rcv", strReceive);
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		Log.i("udpClient", "UDP监听关闭");
        socket.close();
	}
}
