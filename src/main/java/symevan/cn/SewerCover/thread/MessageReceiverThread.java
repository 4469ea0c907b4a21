/*
 * Reads text lines from a socket's input stream as UTF-8 and posts each one to the given Handler
 * as a SewerService.GET_DATA message, so the line is handled on the handler's thread and not here.
 * The loop runs while the socket stays open. It ends at the end of the stream, or on any
 * IOException other than a read timeout.
 */
package symevan.cn.SewerCover.thread;

import android.content.Context;
import android.os.Handler;

import symevan.cn.SewerCover.service.SewerService;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * 接收socket消息的线程：每收到一行交给SewerService的handler处理，socket关闭时结束
 */
public class MessageReceiverThread extends Thread {
	private final Handler handler;
	private final InputStream is;
	private final Socket socket;

	public MessageReceiverThread(Context context, DataOutputStream out, Handler handler, InputStream is, Socket socket) {
		this.handler = handler;
		this.is = is;
		this.socket = socket;
	}

	@Override
	public void run() {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			// A read timeout only restarts the wait; closing the socket is what stops the loop.
			while (!socket.isClosed()) {
				try {
					String line = reader.readLine();
					// readLine gives null once the other side has closed the stream.
					if (line == null) {
						break;
					}
					handler.obtainMessage(SewerService.GET_DATA, line).sendToTarget();
				} catch (SocketTimeoutException e) {
					// 读超时，socket仍然打开就继续等待
				}
			}
		} catch (IOException e) {
			System.out.println("---------MessageReceiverThread--------socket已关闭 " + e);
		}
	}
}
