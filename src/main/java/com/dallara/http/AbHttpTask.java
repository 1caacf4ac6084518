/*
 * Runs HTTP work on a shared executor and reports back either through NetHandler messages or
 * through callbacks on ImageLoader and SoundDownHelper: JSON POSTs, image and voice downloads,
 * saving an image, and a multipart photo upload. Each public network method first checks
 * NetLooker. With no network it reports at once on the calling thread and queues no task. The
 * handler-based tasks post HTTP_START (saveImage does not), then HTTP_SUCCESS or HTTP_FAILURE, and
 * finally HTTP_FINISH from a finally block.
 */
package com.dallara.http;

import com.dallara.audio.SoundDownHelper;
import com.dallara.image.ImageLoader;
import com.dallara.manager.FileHelper;
import com.dallara.manager.PrefersConfig;
import com.dallara.util.LogUtil;
import com.dallara.util.StrUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.Executor;

public class AbHttpTask {
	private static AbHttpTask instance;
	/**
	 * Static and shared by every task below, but only assigned in the private constructor, so it
	 * stays null until the first getInstance call.
	 */
	private static Executor mExecutorService = null;

	private AbHttpTask(){
		mExecutorService=AbThreadFactory.getExecutorService();
	}
	
	public static AbHttpTask getInstance() {
		if (instance == null) {
			instance = new AbHttpTask();
		}
		return instance;
	}

    /**
     *post请求
     * @param strUrl
     * @param jsonStr
     * @param handler
     */
	public void post(final String strUrl,final String jsonStr,final NetHandler handler){
		// With no network only HTTP_NULL is sent, from the calling thread, and neither HTTP_START
		// nor HTTP_FINISH follows it.
		if(!NetLooker.isNetworkAvailable()){
			handler.obtainMessage(HTTP_NULL).sendToTarget();
			return ;
		}

        Runnable serviceHandler = new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    handler.obtainMessage(HTTP_START).sendToTarget();
                    URL url = new URL(strUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);//设置连接超时时间为3秒
                    // A connect over 3 seconds or a stalled read over 10 seconds throws a timeout
                    // exception, which the catch turns into HTTP_FAILURE.
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.addRequestProperty("Content-type", "application/json");
                    conn.addRequestProperty("Accept-Charset", "UTF-8");
                    conn.setDoOutput(true);
                    conn.connect();
                    // 往服务器端写内容
                    if (jsonStr != null) {
                        LogUtil.i("http_params", strUrl+"#"+jsonStr);
                        OutputStream os = conn.getOutputStream();
                        // The body is the JSON text run through URLEncoder form encoding before
                        // being sent, so {"a":1} goes out as %7B%22a%22%3A1%7D and spaces become
                        // +.
                        os.write(URLEncoder.encode(jsonStr, "UTF-8").getBytes());
                        os.flush();
                        os.close();
                    }
                    // 读取服务器端返回的内容
                    int statusCode = conn.getResponseCode();
                    // For status 400 and above, HttpURLConnection's getInputStream throws
                    // IOException, so those requests end in the catch without their body. Other
                    // non-200 codes are read and logged, then reported as HTTP_FAILURE.
                    InputStream inputStream = conn.getInputStream();
                    StringBuilder content = new StringBuilder();
                    BufferedReader read = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                    String valueString = null;
                    while ((valueString = read.readLine()) != null) {
                        // readLine drops line breaks, so a multi-line response is joined into one
                        // string with no separators.
                        content.append(valueString);
                    }
                    read.close();
                    inputStream.close();
                    LogUtil.i("http_response", strUrl+"#"+statusCode+content.toString());
                    // Only exactly 200 counts as success, and the response text becomes msg.obj
                    // for netSuccess.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        handler.obtainMessage(HTTP_SUCCESS,content.toString()).sendToTarget();
                        // Returning here still runs the finally block, so HTTP_FINISH follows
                        // HTTP_SUCCESS.
                        return;
                    }
                    handler.obtainMessage(HTTP_FAILURE).sendToTarget();
                } catch (Exception e) {
                    // 读取出现异常
                    e.printStackTrace();
                    handler.obtainMessage(HTTP_FAILURE).sendToTarget();
                } finally {
                    // Sent last on every worker path, after SUCCESS or FAILURE, so netFinish sees
                    // one call per started request.
                    handler.obtainMessage(HTTP_FINISH).sendToTarget();
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        mExecutorService.execute(serviceHandler);
	}
	
	/**
	 * datajson不是URLEncoder.encode
	 * @param strUrl
	 * @param dataJsonStr
	 * @param handler
	 */
	public void post2(final String strUrl, final String dataJsonStr, final NetHandler handler){
		 if(!NetLooker.isNetworkAvailable()){
			handler.obtainMessage(HTTP_NULL).sendToTarget();
			return ;
		}
		 
        Runnable serviceHandler = new Runnable() {
            public void run() {
                HttpURLConnection conn = null;
                try {
                    handler.obtainMessage(HTTP_START).sendToTarget();
                    URL url = new URL(strUrl);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(3000);//设置连接超时时间为3秒
                    conn.setReadTimeout(10000);
                    conn.setRequestMethod("POST");
                    conn.addRequestProperty("Content-type", "application/json");
                    conn.addRequestProperty("Accept-Charset", "UTF-8");
                    conn.setDoOutput(true);
                    conn.connect();
                    // 往服务器端写内容
                    if (dataJsonStr != null) {
                    	LogUtil.i("http_params", strUrl+"#"+dataJsonStr);
                        OutputStream os = conn.getOutputStream();
                        // Unlike post, the JSON goes out as its plain UTF-8 bytes with no URL
                        // encoding. Timeouts, response handling and message order match post.
                        os.write(dataJsonStr.getBytes("UTF-8"));
                        os.flush();
                        os.close();
                    }
                    // 读取服务器端返回的内容
                    int statusCode = conn.getResponseCode();
                    InputStream inputStream = conn.getInputStream();
                    StringBuilder content = new StringBuilder();
                    BufferedReader read = new BufferedReader(new InputStreamReader(inputStream,"UTF-8"));
                    String valueString = null;
                    while ((valueString = read.readLine()) != null) {
                        content.append(valueString);
                    }
                    read.close();
                    inputStream.close();
                    LogUtil.i("http_response", strUrl+"#"+statusCode+content.toString());
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        handler.obtainMessage(HTTP_SUCCESS,content.toString()).sendToTarget();
                        return;
                    }
                    handler.obtainMessage(HTTP_FAILURE).sendToTarget();
                } catch (Exception e) {
                    // 读取出现异常
                    e.printStackTrace();
                    handler.obtainMessage(HTTP_FAILURE).sendToTarget();
                } finally {
                    handler.obtainMessage(HTTP_FINISH).sendToTarget();
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        };
        mExecutorService.execute(serviceHandler);
	}
	
	/**
	 * 下载图片
	 * @param urlStr
	 * @param imgType
	 * @param fileName
	 */
	public void downloadImage(final String urlStr,final String imgType,final String fileName){
		if(!NetLooker.isNetworkAvailable()){
			// This early return still calls removeFinishedUrl, the same call that every worker
			// exit makes in the finally block below.
			ImageLoader.getInstance().removeFinishedUrl(urlStr);
			return ;
		}
		
		Runnable serviceHandler = new Runnable(){
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(urlStr);
					conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("GET");
					conn.connect();
					// A non-200 status, a missing or zero length, or a null stream each stop the
					// download. For the "dynamic_page" type they also clear the dynamic page URL
					// and link stored in PrefersConfig.
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
						if("dynamic_page".equals(imgType)){
							PrefersConfig.getInstance().setDynamicPageUrl("");
							PrefersConfig.getInstance().setDynamicPageLink("");
						}
						return ;
					}
					// getContentLength returns -1 when the server sends no length, as with a
					// chunked response, so such responses fail along with empty ones.
					if(conn.getContentLength() <= 0){
						if("dynamic_page".equals(imgType)){
							PrefersConfig.getInstance().setDynamicPageUrl("");
							PrefersConfig.getInstance().setDynamicPageLink("");
						}
						return ;
					}
					InputStream is = conn.getInputStream();
					if(is == null){
						if("dynamic_page".equals(imgType)){
							PrefersConfig.getInstance().setDynamicPageUrl("");
							PrefersConfig.getInstance().setDynamicPageLink("");
						}
						return ;
					}
					//保存图片
					FileHelper.getInstance().saveBitmap(is, imgType, fileName);
					// The "dynamic_page" type is only written to a file. Every other type also
					// gets netLoadSuccess.
					if(!"dynamic_page".equals(imgType)){
						ImageLoader.getInstance().netLoadSuccess(urlStr,imgType,fileName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					// Runs on every worker exit, including the early returns above and exceptions,
					// so each started download ends with one removeFinishedUrl call.
					ImageLoader.getInstance().removeFinishedUrl(urlStr);
					if(conn != null){
						conn.disconnect();
					}
				}
			}
		};
		mExecutorService.execute(serviceHandler); 
	 }
	
	
	/**
	 * 保存图片到本地
	 * @param urlStr
	 * @param handler
	 */
	public void saveImage(final String urlStr,final NetHandler handler){
		if(!NetLooker.isNetworkAvailable()){
			handler.obtainMessage(HTTP_NULL).sendToTarget();
			return ;
		}
		
		Runnable serviceHandler = new Runnable(){
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(urlStr);
					conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("GET");
					conn.connect();
					// Unlike downloadImage, each failed check here reports HTTP_FAILURE to the
					// handler before returning, and the finally block then adds HTTP_FINISH.
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
						handler.obtainMessage(HTTP_FAILURE).sendToTarget();
						return ;
					}
					if(conn.getContentLength() <= 0){
						handler.obtainMessage(HTTP_FAILURE).sendToTarget();
						return ;
					}
					InputStream is = conn.getInputStream();
					if(is == null){
						handler.obtainMessage(HTTP_FAILURE).sendToTarget();
						return ;
					}
					//保存图片
					boolean result = FileHelper.getInstance().saveBitmap(is,StrUtil.getNameFromUrl(urlStr));
					if(result){
						handler.obtainMessage(HTTP_SUCCESS).sendToTarget();
					}else{
						handler.obtainMessage(HTTP_FAILURE).sendToTarget();
					}
				} catch (Exception e) {
					handler.obtainMessage(HTTP_FAILURE).sendToTarget();
					e.printStackTrace();
				}finally{
					if(conn != null){
						conn.disconnect();
					}
					// HTTP_FINISH is sent after disconnecting. This task sends no HTTP_START.
					handler.obtainMessage(HTTP_FINISH).sendToTarget();
				}
			}
		};
		mExecutorService.execute(serviceHandler); 
	 }
	
	//////////////////////////////下载语音////////////////////////////////////
	public void downloadVoice(final SoundDownHelper helper){
		if(!NetLooker.isNetworkAvailable()){
			helper.removeFinishedUrl();
			return ;
		}
		
		Runnable serviceHandler = new Runnable(){
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					URL url = new URL(helper.getUrl());
					conn = (HttpURLConnection)url.openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("GET");
					conn.connect();
					if(conn.getResponseCode() != HttpURLConnection.HTTP_OK){
						return ;
					}
					if(conn.getContentLength() <= 0){
						return ;
					}
					// doAfterSuccess runs on this worker thread with the open stream. The finally
					// block disconnects right after it returns, so it has to finish reading first.
					helper.doAfterSuccess(conn.getInputStream());
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					helper.removeFinishedUrl();
					if(conn != null){
						conn.disconnect();
					}
				}
			}
		};
		mExecutorService.execute(serviceHandler); 
	 }
	
	/**
	 * 上传图片
	 * @param data
	 * @param handler
	 */
	public void uploadPhoto(final byte[] data,final NetHandler handler){
		if(!NetLooker.isNetworkAvailable()){
			handler.sendEmptyMessage(HTTP_NULL);
			return ;
		}
		
		Runnable serviceHandler = new Runnable(){
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					handler.obtainMessage(HTTP_START).sendToTarget();
					// A fresh random UUID per request separates the multipart parts and is
					// repeated in the Content-Type header.
					String BOUNDARY = UUID.randomUUID().toString(); // 边界标识   随机生成
					String PREFIX = "--" , LINE_END = "\r\n";
					String CONTENT_TYPE = "multipart/form-data";
					// The upload target is fixed here rather than passed in, on port 80 at path
					// /upload/document.
					String urlStr = "http://"+"203.0.113.10"+":80"+"/upload/document";
					URL url = new URL(urlStr);
			        connection = (HttpURLConnection) url.openConnection();
			        connection.setRequestProperty("Charset", "UTF-8");
			        connection.setRequestProperty("connection", "keep-alive");  
			        connection.setRequestProperty("Content-Type", CONTENT_TYPE + ";boundary=" + BOUNDARY);
			        connection.setDoOutput(true);
			        connection.setDoInput(true);
			        connection.setRequestMethod("POST");
			        connection.setConnectTimeout(10000);
			        connection.setReadTimeout(30000);
			        connection.connect();
			        
			        OutputStream os = connection.getOutputStream();  
		            StringBuilder sb = new StringBuilder();  
		            // The body is laid out as "--" plus the boundary, then CRLF, then part headers
		            // naming form field img and file head.jpg, then a blank line. After that come
		            // the raw image bytes, a CRLF, and the closing "--" + boundary + "--" CRLF.
		            sb.append(PREFIX);  
		            sb.append(BOUNDARY);  
		            sb.append(LINE_END);
		            sb.append("Content-Disposition: form-data; name=\"img\"; filename=\"" + "head.jpg" + "\"" + LINE_END);
		            sb.append("Content-Type: " + "application/octet-stream; charset=UTF-8" + LINE_END);  
		            sb.append(LINE_END);  
		            // getBytes() uses the platform default charset here. All of this header text,
		            // the UUID included, is ASCII.
		            os.write(sb.toString().getBytes());  
		            os.write(data);
		            os.write(LINE_END.getBytes()); 
					byte[] end_data = (PREFIX+BOUNDARY+PREFIX+LINE_END).getBytes();//数据结束标志
					os.write(end_data);
					os.flush();
					os.close();
					//读结果
					BufferedReader reader=new BufferedReader(new InputStreamReader(connection.getInputStream()));
					StringBuilder strBuf = new StringBuilder();
					String lines;
					while ((lines = reader.readLine()) != null) {
						// Unlike post, each line keeps a trailing newline, so the returned text
						// ends with one.
						strBuf.append(lines).append("\n");
					}
					reader.close();
					int code = connection.getResponseCode();
			        connection.disconnect();
			        if (code == HttpURLConnection.HTTP_OK) {
			        	LogUtil.d("upload_pic", strBuf.toString());
						handler.obtainMessage(HTTP_SUCCESS,strBuf.toString()).sendToTarget();
					}else{
						handler.obtainMessage(HTTP_FAILURE).sendToTarget();
					}
				} catch (IOException e) {
					handler.obtainMessage(HTTP_FAILURE).sendToTarget();
					e.printStackTrace();
				}finally{
					handler.obtainMessage(HTTP_FINISH).sendToTarget();
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		};
		mExecutorService.execute(serviceHandler); 	
	}
	
	
	/**
	 * Runs any caller-supplied Runnable on the same executor as the HTTP tasks, with no network
	 * check and no handler messages.
	 */
	public void addTask(Runnable task){
		mExecutorService.execute(task); 
	}
	
	
	/**
	 * Message what codes read by NetHandler. HTTP_NULL means no network was found before a task
	 * started, and any other what value goes to NetHandler.nonNet.
	 */
	public static final int HTTP_NULL=1000;
	public static final int HTTP_START=1001;
	public static final int HTTP_SUCCESS=1002;
	public static final int HTTP_FAILURE=1003;
	public static final int HTTP_FINISH=1004;
}
