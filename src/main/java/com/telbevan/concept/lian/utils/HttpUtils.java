/*
 * Static helpers that turn integer IPs into dotted strings and send JSON bodies by HTTP POST,
 * returning the parsed JSON reply or null. Http_send posts to a fixed query endpoint,
 * Http_Remotesend takes a ready URL, and sendHttpRequest builds the URL from a bare server IP
 * through ipToPATH. All three pass their work to sendPostMessage, which opens the connection and
 * disconnects it whatever the outcome.
 */
package com.telbevan.concept.lian.utils;

import android.content.Context;

import com.telbevan.concept.Log;
import com.telbevan.concept.lian.constant.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * Takes a Context but stores nothing; every other member is static.
     */
    public HttpUtils(Context context) {
    }

    /**
     * 将整型的IP地址转化为字符串类型的IP地址格式
     *
     * @param intip 需要转换的整型IP地址
     * @return String
     */
    public static String intToIp(int intip) {
        StringBuilder buf = new StringBuilder();
        buf.append(intip & 0xff).append('.');
        buf.append((intip >>= 8) & 0xff).append('.');
        buf.append((intip >>= 8) & 0xff).append('.');
        buf.append((intip >>= 8) & 0xff);
        return buf.toString();
    }

    /**
     * @param intip 将ip按照字符串拼接补全
     * @return String
     */
    public static String ToIp(int intip) {
        return (intip & 0xff) + "." + ((intip >> 8) & 0xff) + "." + ((intip >> 16) & 0xff) + "."
                + "255";
    }

    public static String ipToPATH(String ServerIP) {
        // Builds the URL only, with no path and no checks. A null IP turns into the text "null"
        // through string concatenation.
        return "http://" + ServerIP + ":" + Constant.ServerIp_PORT;
    }

    /**
     * Http连接请求器.
     * content：输入的参数，json格式
     * charset：编码格式
     * urlPath：请求地址
     * 返回值：json格式，失败时为null
     */
    public static JSONObject sendPostMessage(String content, String charset, String urlPath) {
        // The result stays null unless the status is 200 and the body parses as a JSON object.
        // Connect and read each time out after 4 s, so a call can block for several seconds.
        Log.i(Constant.TAG,"urlPath-------------->>"+urlPath);
        HttpURLConnection mHttpURLConnection = null;
        BufferedReader in = null;
        JSONObject mresultJSONObject = null;
        try {

            URL mURL = new URL(urlPath);
            // 建立连接
            mHttpURLConnection = (HttpURLConnection) mURL.openConnection();
            //设置请求方法
            mHttpURLConnection.setRequestMethod("POST");
            // 不使用缓存
            mHttpURLConnection.setUseCaches(false);
            //设置连接超时时间
            mHttpURLConnection.setConnectTimeout(4000);
            //设置读取超时时间
            mHttpURLConnection.setReadTimeout(4000);
            // 设置是否输出
            mHttpURLConnection.setDoOutput(true);
            // 设置是否读入
            mHttpURLConnection.setDoInput(true);
            // 设置传入参数的格式:请求参数应该是json
            mHttpURLConnection.setRequestProperty("Content-Type", "application/json");
            //设置浏览器标识
            mHttpURLConnection.setRequestProperty("User-Agent", "WIFI-JX");
            // 设置编码格式
            mHttpURLConnection.setRequestProperty("Charset", charset);
            // 接通
            mHttpURLConnection.connect();
            // 获取setDoOutput方法输出流
            OutputStream mOutputStream = mHttpURLConnection.getOutputStream();
            //写入传输数据
            mOutputStream.write(content.getBytes());
            // The bytes come from getBytes(), which uses the platform default charset. The charset
            // argument only sets the Charset header and decodes the reply.
            mOutputStream.flush();
            mOutputStream.close();
            // 判断是否访问成功
            if (mHttpURLConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                Log.i(Constant.TAG,"------------------->>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdtcp\ufffd\ufffd\ufffd\u04f3\u0279\ufffd!");
                // 若访问成功，输出服务器传回信息
                in = new BufferedReader(new InputStreamReader(
                        mHttpURLConnection.getInputStream(), charset));
                // Lines are joined without separators, which works for JSON but drops newlines
                // inside the body.
                String line = "";
                String result = "";
                while ((line = in.readLine()) != null) {
                    result += line;
                }
                //string转json
                JSONObject resultJSONObject = new JSONObject(result);
                in.close();
                // 关闭连接
                mHttpURLConnection.disconnect();
                mresultJSONObject = resultJSONObject;
            } else {
                Log.i(Constant.TAG,"------------------->>\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdtcp\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd!");
            }
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            Log.i(Constant.TAG,"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\u0723\ufffd");
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // 任何结果下都断开连接，同时关闭其输入流
            if (mHttpURLConnection != null) {
                // Runs on every path, including success, where the connection was already
                // disconnected above.
                mHttpURLConnection.disconnect();
            }
        }
        return mresultJSONObject;
    }

    /**
     * @param jsonobj 101指令
     * @return 返回远程服务器回复的地址信息
     */
    public static JSONObject Http_send(JSONObject jsonobj) {
        // Always uses this fixed endpoint and UTF-8; only the body varies.
        String path = "http://query.probe-service.example:6001";
        Log.i(Constant.TAG,"Constant.PATH-------------->>"+path);
        //获得地址数据
        return sendPostMessage(jsonobj.toString(), "utf-8", path);
    }

    /**
     * 远程查询机制
     * 默认Http访问地址为：ServerIP,即为外网访问地址。
     * 默认Http访问端口为：6001
     */
    public static JSONObject Http_Remotesend(JSONObject jsonobj, String path) {
        // The path must already be a full URL, such as one produced by ipToPATH.
        Log.i(Constant.TAG,"path-------------->>"+path);
        return sendPostMessage(jsonobj.toString(), "utf-8", path);
    }

    /**
     * 发送远程指令
     *
     * @param json1    Json数据内容
     * @param ServerIP 远程服务器IP
     * @return JSONObject
     */
    public static JSONObject sendHttpRequest(String json1, String ServerIP) {
        // Unlike the methods above, this takes JSON that is already serialized and a bare IP
        // rather than a URL.
        String uri = ipToPATH(ServerIP);
        return sendPostMessage(json1, "utf-8", uri);
    }

}
