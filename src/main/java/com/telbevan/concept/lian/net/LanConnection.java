/*
 * Sends one JSON request over TCP to a device's communication port and parses the reply.
 * getManager connects, writes the JSON text, reads once into a 1024-byte buffer, drops the first
 * six characters and parses the rest as JSON. Network and parse errors are logged and leave the
 * result null. ReceiveCallback is a listener type for a list of strings.
 */
package com.telbevan.concept.lian.net;

import com.telbevan.concept.Log;
import com.telbevan.concept.lian.constant.Constant;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LanConnection {

  public static JSONObject getManager(String ip, JSONObject register) {
    JSONObject response = null;
    Socket socket = null;
    InputStream is = null;
    OutputStream os = null;

    try {
      socket = new Socket(ip, Constant.COMMUNICATION_PORT);
      is = socket.getInputStream();
      //向服务器发送数据
      os = socket.getOutputStream();
      // A null register is written as the text "null". getBytes uses the platform default charset,
      // while the reply is decoded as UTF-8.
      os.write(String.valueOf(register).getBytes());

      if (is != null) {
        Log.i("DeviceUpdate", "发送socket后的is不为空--");
        String Msg;
        String result;
        String encoding = "utf-8";
        DataInputStream dataInputStream = new DataInputStream(is);
        byte[] buf = new byte[1024];
        // A single read returns only the bytes that have arrived so far, up to 1024.
        int size = dataInputStream.read(buf);
        if (size > 0) {
          Msg = new String(buf, 0, size, encoding);
          Log.i("DeviceUpdate", "发送socket后的Msg" + Msg);
          // A reply shorter than six characters throws StringIndexOutOfBoundsException, which none
          // of these catch blocks handle.
          result = Msg.substring(6);
          Log.i("DeviceUpdate", "发送socket后的result" + result);
          response = new JSONObject(result);

        }
      } else {
        Log.i("DeviceUpdate", "发送socket后的is为空--");

      }
    } catch (UnknownHostException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (JSONException e) {
      e.printStackTrace();
    } finally {
      if (os != null) {

        try {
          os.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
          e.printStackTrace();
        }

      }

    }
    return response;
  }

  public interface ReceiveCallback {

    void onReceive(List<String> values);
  }

}
