/*
 * Shows a chat screen to someone who is not a member of the group: the group, send and talk
 * buttons all share one click listener that only shows a refusal toast, while the return button
 * closes the screen.
 */
package com.cynolor.group;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import cld.navi.mainframe.R;

public class ChatNotMember extends Activity{
	
	private Button ret;
	private Button group;
	private Button send;
	private Button hold;
	
	View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
			// The three buttons fall through to the same toast, so none of them sends anything or
			// leaves the screen.
			case R.id.all_group:
			case R.id.send_button:
			case R.id.pls_talk:
				Toast.makeText(ChatNotMember.this, "您还不是该群的成员,不能发送消息", Toast.LENGTH_SHORT).show();

				break;
   			case R.id.ret:
   				finish();
   				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savelnstanceState){
		super.onCreate(savelnstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.chat_not_member);
		init();
	}
	private void init(){
		group=(Button)findViewById(R.id.all_group);
		group.setOnClickListener(mOnClickListener);
		ret=(Button)findViewById(R.id.ret);
		ret.setOnClickListener(mOnClickListener);
		send=(Button)findViewById(R.id.send_button);
		send.setOnClickListener(mOnClickListener);
		hold=(Button)findViewById(R.id.pls_talk);
		hold.setOnClickListener(mOnClickListener);
	}
	
}
