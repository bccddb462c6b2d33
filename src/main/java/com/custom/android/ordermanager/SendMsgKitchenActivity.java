/*
 * Lets the user send a free-text note to a kitchen department in two steps, tracked in step. Step
 * 1 shows departments from DAL, leaving out ids of 1 or below. Picking one creates a KitchenMsg
 * for it and swaps the layout to a text entry screen, step 2. Confirm strips disallowed
 * characters, rejects blank text, then passes the message to NETCommunication and closes. Cancel,
 * or back in step 2, rebuilds step 1 from scratch.
 */
package com.custom.android.ordermanager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.android.database.Department;
import com.custom.android.database.DepartmentSelectAdapter;
import com.custom.android.database.KitchenMsg;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SendMsgKitchenActivity extends Activity {
	
	/**
	 * 1 for the department list, 2 for message entry; onBackPressed reads it to decide between
	 * going back and closing.
	 */
	public int step;
	public List<Department> departments;
	public DepartmentSelectAdapter departmentAdapter;
	public ListView departmentList;
	/**
	 * Null until a department is picked; the confirm handler fills it in and hands it on.
	 */
	public KitchenMsg kitchenMsg;
	
	public static KitchenMsg getKitchenMsg(SendMsgKitchenActivity sk) {
		return sk.kitchenMsg;
	}//getKitchenMsg
	
	public static KitchenMsg setKitchenMsg(SendMsgKitchenActivity sk, KitchenMsg value) {
		sk.kitchenMsg = value;
		return value;
	}//setKitchenMsg

	public static DepartmentSelectAdapter getDepartmentAdapter(SendMsgKitchenActivity sk) {
		return sk.departmentAdapter;
	}//getDepartmentAdapter
	
	public static void backToDepartments(SendMsgKitchenActivity sk) {
		sk.showDepartmentStep();
	}//BackToDeparts
	
	public SendMsgKitchenActivity() {
		super();
		this.kitchenMsg = null;
		this.step = 1;
	}//SendMsgKitchenActivity

	public int getNstep() {
		return step;
	}//getNstep
	
	public void setNstep(int step_n) {
		this.step = step_n;
	}//setNstep
	
	/**
	 * Shows the first step( Give a departament ) of new activity and put listeners
	 */
	public final void showDepartmentStep() {
		// Setting the content view again discards any step 2 views, so the list view is looked up
		// anew on each call.
		setContentView(R.layout.activity_send_msg_kitchen_step_1);
			
		setNstep(1);
		
		// Departments are fetched again on every call, and the returned list must allow removal
		// because the iterator below removes from it.
		this.departments = DAL.getAllDepartments(true);
		
		// Skip departments with id up to 1.
		Iterator<Department> iterator = departments.iterator();
		while(iterator.hasNext()){
			Department d = (Department)iterator.next();
			
			// Example: ids 0, 1 and 2 leave only department 2 in the list.
			if(d.getId() <= 1L){
				iterator.remove();
			}
		}
		
		//Create adapter
    	departmentAdapter = new DepartmentSelectAdapter(this, R.layout.layout_select_department, departments);
    	
		departmentList = (ListView) findViewById(R.id.listViewDepartment);
		departmentList.setAdapter(departmentAdapter);
		departmentList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

				setNstep(2);
				Department d = departmentAdapter.getItem(position);
				//Kitchen sending details
				kitchenMsg = new KitchenMsg(d.getId());
				setContentView(R.layout.activity_send_msg_kitchen_step_2);
				((TextView) findViewById(R.id.textViewMsgKitchenTitle)).setText(d.getDescription());
				//Open virtual keyboard
				EditText mEdit = (EditText) findViewById(R.id.editTextMsgKitchen);
				// Focus is requested and the keyboard asked for implicitly; a missing field or
				// input service skips this.
				if (mEdit != null) {
					mEdit.requestFocus();
					InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				     
				    if(imgr != null){
				    	imgr.showSoftInput(mEdit, InputMethodManager.SHOW_IMPLICIT);
				    }//if
				}//if
				
				
				((Button) findViewById(R.id.buttonSendMsgKitchenCancel)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Cancel rebuilds the department step and keeps the activity open.
						backToDepartments(SendMsgKitchenActivity.this);
					}//onClick		
				});//OnClickListener
				
				//add listener to add detail
				((Button) findViewById(R.id.buttonSendMsgKitchenConfirm)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String msg;
						EditText message = (EditText) findViewById(R.id.editTextMsgKitchen);
						msg = String.valueOf(message.getText());
						// Regex to remove special chars
						Pattern pattern= Pattern.compile("[^\\p{L}0-9,.\\s\\-:'!?\"\n]");
						Matcher matcher = pattern.matcher(msg);
						msg = matcher.replaceAll("");
						// Rejected when nothing is left after dropping newlines and spaces, for
						// instance a message made only of removed symbols; the field is then
						// cleared.
						if (!msg.isEmpty() && !msg.replaceAll("\n","").replaceAll(" ","").isEmpty()){
							getKitchenMsg(SendMsgKitchenActivity.this).setTextNota(msg);
							kitchenMsg.setDataInvio();
						
							//Add the order to kitchen msg list
							NETCommunication.addMsgKitchenToSendList(kitchenMsg);
							Toast.makeText(getApplicationContext(), getString(R.string.msgKitchenSent), Toast.LENGTH_LONG).show();
							finish(); // Finish if text insert is correct
						}else {
							message.setText("");
							Toast.makeText(getApplicationContext(),getString(R.string.msgKitchenEmpty),Toast.LENGTH_LONG).show();
						}
					}//onclick
				});//on clickListener			
				
			}//onItemClick
		});
		
	}//showDepartmentStep
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDepartmentStep();
	}//onCreate	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}//onDestroy
	
	//Override back key to go back
	@Override
	public void onBackPressed() {
		
	   // In step 2, back returns to the department list instead of closing the screen.
	   if (getNstep() == 2)
		   showDepartmentStep();
	   else 
		   finish();
	}//onBackPressed
	
}//SendMsgKitchenActivity
