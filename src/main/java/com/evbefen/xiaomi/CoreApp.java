/*
 * Loads the device phone book on a low-priority background thread and stores the result in the
 * contacts field of one process-wide instance. threadReadPhoneBook starts ReadContactThread, whose
 * run calls readPhoneBook. readPhoneBook queries the contacts provider, normalizes each number
 * with formatPhoneNumber and keeps only the first contact seen for each number. The list goes back
 * through MyHandler as the message object, and handleMessage assigns it to contacts. contacts
 * stays null until that message is handled, so readers must treat null as not loaded yet.
 */
package com.evbefen.xiaomi;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

public class CoreApp {
	/**
	 * Created eagerly when the class is initialized; sharedInstance returns this same object every
	 * time.
	 */
	private static CoreApp coreAppInstance=new CoreApp();
	/**
	 * Carries only the reader thread's result. handleMessage sets it to null after the first
	 * delivery, so a later threadReadPhoneBook gives its thread a null handler and that run's list
	 * is not delivered.
	 */
	private Handler mHandler= new MyHandler(this);
	Collator collator;
	public boolean autoShowRunningOrders;
	public ArrayList<Contact> contacts;
	public CoreApp(){
		autoShowRunningOrders=false;
		contacts=null;
		collator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
	}
	public static CoreApp sharedInstance(){
		return coreAppInstance;
	}
	public void threadReadPhoneBook(){
		ReadContactThread th=new ReadContactThread(mHandler);
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
	}
	
	 ArrayList<Contact> readPhoneBook() {
		 try
		 {
			 	// Holds the normalized numbers already added. Dedup runs across all contacts, so
			 	// two contacts sharing a number yield only the one that comes first in sort_key
			 	// order.
			 	HashSet<String> hash=new HashSet<String>();
			    ArrayList<Contact> arr=new ArrayList<Contact>();
				ContentResolver cr = CoreData.sharedInstance().getApplicationContext().getContentResolver();
		        // Sorts by the provider's sort_key with localized collation; this order decides
		        // which name wins a duplicate number.
		        String strOrder= "sort_key COLLATE LOCALIZED asc"; 
		        String strSel=null;
		        
				Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, strSel, null, strOrder);
		        if (cursor != null) {
		            int nameFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
		            int numberFieldColumnIndex = cursor.getColumnIndex(ContactsContract.PhoneLookup.NUMBER);
		            String ContactId;
		            String name;
		            while (cursor.moveToNext()) {
		                name = cursor.getString(nameFieldColumnIndex);
		                // getColumnIndex returns -1 when the rows have no number column; in that
		                // case each contact's numbers are read from the phone data table instead.
		                if(numberFieldColumnIndex>-1){
			                String number = cursor.getString(numberFieldColumnIndex);
			                number=formatPhoneNumber(number);
			                if(number!=null && !hash.contains(number)){
			                	hash.add(number);
			                	// Every phone-book entry gets status -3, and mibi stays 0 through
			                	// this constructor.
			                	Contact ct=new Contact(name,number,-3);
			                	arr.add(ct);
			                }
		                }else{
		                	//如果没有number字段,读取每一个联系人的电话号码
		                	ContactId=cursor.getString (cursor.getColumnIndex("_id"));
		                	// Runs one query per contact, filtered by contact_id; a contact with
		                	// several valid numbers produces one Contact per number.
		                	Cursor phone = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, 
	                    "contact_id="+ContactId,null,null); 
		                   
		                	while (phone!= null && phone.moveToNext()) {
		                		// A failing row is skipped, so one bad number does not stop the
		                		// contact's remaining numbers.
		                		try{
			                		String number = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			                		number=formatPhoneNumber(number);
			                		if(number!=null && !hash.contains(number)){
			                			hash.add(number);
				                		Contact ct=new Contact(name,number,-3);
				                		arr.add(ct);
		                			}
		                		}catch(Exception ex){
		                		}
		                	}
		                	if(phone!=null)
		                		phone.close();
		                }
		            }
		            cursor.close();
		        }
		        return arr;
		 	}
		 catch (Exception ex) {
			 // Any failure that escapes, including one from the outer query, yields an empty list
			 // rather than the partial results.
			 ex.printStackTrace();
			 return new ArrayList<Contact>();
		 }
	  }
	  //keeps digits and '+', drops a +86 prefix; null unless 11 digits remain
	  String formatPhoneNumber(String number){
		  StringBuilder sb=new StringBuilder();
		  for(int i=0;i<number.length();++i){
			  char c=number.charAt(i);
			  if(c=='+' || (c>='0' && c<='9')){
				  sb.append(c);
			  }
		  }
		  // Example: "+86 138-1234-5678" keeps "+8613812345678", loses three characters to become
		  // "13812345678" (11 characters), which is returned; "010-1234567" leaves 10 digits and
		  // gives null.
		  String s=sb.toString();
		  if(s.indexOf("+86")!=-1)
			  s= s.substring(3);
		  if(s.length()!=11)
			  return null;
		  return s;
	  }
	
	class ReadContactThread extends Thread {
        Handler mHandler;

        public ReadContactThread(Handler hd) {
            mHandler = hd;
        }

        @Override
        public void run() {
        	ArrayList<Contact> arr;
        	try{
        		// Catches anything readPhoneBook throws, so a list, possibly empty, is always sent
        		// when a handler exists.
        		arr=readPhoneBook();
            }catch(Exception ex){
            	arr=new ArrayList<Contact>();
            }
            if (mHandler != null) {
                // Message code and both args are 0; the list rides in obj and is assigned on the
                // handler's thread.
                mHandler.sendMessage(mHandler.obtainMessage(0,0,0,arr));
            }
        }
    }
	static class MyHandler extends Handler{
	       WeakReference<CoreApp> mActivityReference;
	       public MyHandler(CoreApp activity) {
	           mActivityReference= new WeakReference<CoreApp>(activity);
	       }
	       @Override
	       public void handleMessage(Message msg) {
	           // Holds CoreApp only weakly, so the handler does not keep it reachable.
	           final CoreApp frag= mActivityReference.get();
	           // A null message object becomes an empty list, so contacts is non-null after any
	           // delivery.
	           if(msg.obj==null)
	        	   frag.contacts=new ArrayList<Contact>();
	           else
	        	   frag.contacts=(ArrayList<Contact>)msg.obj;
	           int size=frag.contacts.size();
	           frag.mHandler=null;
	       }
	  }
	/**
	 * Plain data holder. The three-argument constructor leaves mibi at 0.
	 */
	public static class Contact{
		public String name;
		public String mobile;
		public int status;
		public int mibi;
		public Contact(String p_name,String p_mobile,int p_status){
			name=p_name;
			mobile=p_mobile;
			status=p_status;
		}
		public Contact(String p_name,String p_mobile,int p_status,int p_mibi){
			name=p_name;
			mobile=p_mobile;
			status=p_status;
			mibi=p_mibi;
		}
	}
}
