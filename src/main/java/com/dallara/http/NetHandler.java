/*
 * Routes each message from AbHttpTask by its what code to an empty hook, so subclasses override
 * only the events they need. Codes outside 1000 to 1004 go to nonNet.
 */
package com.dallara.http;

import android.os.Handler;
import android.os.Message;

public class NetHandler extends Handler{

	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		case AbHttpTask.HTTP_NULL:
			netNull();
			break;
		case AbHttpTask.HTTP_START:
			netStart();
			break;
		case AbHttpTask.HTTP_SUCCESS:
			netSuccess(msg);
			break;
		case AbHttpTask.HTTP_FAILURE:
			netFailure();
			break;
		case AbHttpTask.HTTP_FINISH:
			netFinish();
			break;
		default:
			nonNet(msg);
			break;
			
		}
	}
	
	public void netNull(){};
	public void netStart(){};
	public void netSuccess(Message msg){};
	public void netFailure(){};
	public void netFinish(){};
	
	public void nonNet(Message msg){};
}
