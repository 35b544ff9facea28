/*
 * Keeps the whole game save as one delimited string in record 1 of an RMS record store. The string
 * has the form level@rank/units*buildings%gold&energy#password. openSaveStore creates the store
 * with a default save or reads the existing record into the static savedData cache. loadSaveData
 * opens and closes the store only until a load succeeds, and afterwards returns the cache.
 * parseSaveCode splits a save string into the instance fields, and buildSaveCode joins them back
 * and writes the result.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager
{

	public SaveManager(UraniumIncMIDlet midlet){}
	
	private static RecordStore recordStore;
	
	private static boolean recordStoreReady = false;
	
	private static String savedData;

	/**
	 * A store error leaves recordStoreReady false, so the next loadSaveData call retries.
	 */
	private static void openSaveStore() {
        try {
           recordStore = RecordStore.openRecordStore("Enranpture", true);
           String temp;
          // Once loaded, reopening only refreshes the handle and skips rereading.
          if (recordStoreReady)
             return;
          else {

             byte[] bs;
              
             // An empty store gets the default save; the first added record receives ID 1, which
             // later reads and writes use.
             if (recordStore.getNumRecords() == 0) { 
           	  
	            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
	            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);  
	               
	            try {
		   		try {  
		             
	              // Default save: every field zero, so parsing it gives level, rank, gold and
	              // energy 0 and units, buildings and password "0".
	              savedData="0@0/0*0%0&0#0";
	               temp = savedData;
						
	  			  dataOutputStream.writeUTF(temp);    
		   		  
		          bs = byteArrayOutputStream.toByteArray(); 
		               
		          dataOutputStream.close();  
		   		   
		   		} catch (IOException e) {  
			               
                  throw new RecordStoreException();
		        
		   		}  
				  
			  recordStore.addRecord(bs, 0, bs.length);
	            } catch (RecordStoreException e) {
	              // Closing sets recordStore to null, so a later writeSaveData reopens it.
	              closeSaveStore();
	            }
					
   			} else { 
   				
				try{
					
			        bs = recordStore.getRecord(1);  
				       
			        if (bs != null) {  
                    ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bs);
		            DataInputStream dataInputStream = null;  
                    dataInputStream = new DataInputStream(byteArrayInputStream);
		            
				    savedData = dataInputStream.readUTF();
				    dataInputStream.close();  
				       	
		            // An empty stored string would break parseSaveCode, so it is replaced by the
		            // default and written back.
		            if (savedData.equals("")){
                        savedData="0@0/0*0%0&0#0";
		                writeSaveData(savedData);
	   			    }
		        }
					
				} catch(IOException e){ }
			}
        }
		recordStoreReady = true;
		
		} catch (RecordStoreException e) {
		  // ignore
		}

   }
	
    private static void closeSaveStore() {
        if (recordStore != null) {
            try {
                recordStore.closeRecordStore();
            } catch (RecordStoreException e) {
            }

            recordStore = null;
        }

    }
	
	
	/**
	 * Rewrites record 1. If the store is closed it opens it, writes and closes it again; an open
	 * store stays open. The cache is updated even when the write fails, and such failures are
	 * silently dropped.
	 */
	private static void writeSaveData(String temp) {


		try { 
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();  
			DataOutputStream dataOutputStream = null;  
			dataOutputStream = new DataOutputStream(byteArrayOutputStream); 
			byte[] bs; 
				   
			try {  
					   
				// writeUTF fails for strings longer than 65535 encoded bytes; the resulting
				// IOException ends as a swallowed RecordStoreException.
				dataOutputStream.writeUTF(temp);    
				    	  
				bs = byteArrayOutputStream.toByteArray(); 
				   
				dataOutputStream.close();  
			    	   
			} catch (IOException e) {  
			            	   
				throw new RecordStoreException();
			        
			}  
			   
			if(recordStore == null){ 
				openSaveStore();
	            recordStore.setRecord(1, bs, 0, bs.length);
	            closeSaveStore();
			} else recordStore.setRecord(1, bs, 0, bs.length);
	        
		 } catch (RecordStoreException e){}
		 
		 savedData = temp;
		 
	} 
	
	static String loadSaveData() {
		
		if(!recordStoreReady){ 
		  openSaveStore();
	      closeSaveStore();
		}

        return savedData;
	}
	
	
	String saveCode;
	
    String password;
	
	int playerLevel;
	
	private int playerRank;
	
	private String unitCodes;

	private String buildingCodes;
	
	int goldAmount;
	
	int energyAmount;
    
    /**
     * Fields are cut between the first occurrence of each separator, so no field may contain @, /,
     * *, %, & or #. Non-numeric level, rank, gold or energy makes Integer.parseInt throw
     * NumberFormatException.
     */
    final void parseSaveCode(String saveCode){

		 playerLevel = Integer.parseInt(saveCode.substring(0, saveCode.indexOf('@')));
		 
		 playerRank = Integer.parseInt(saveCode.substring(saveCode.indexOf('@') + 1, saveCode.indexOf('/')));
		 
		 unitCodes = saveCode.substring(saveCode.indexOf('/') + 1, saveCode.indexOf('*'));
		 
		 buildingCodes = saveCode.substring(saveCode.indexOf('*') + 1, saveCode.indexOf('%'));
		 
		 goldAmount = Integer.parseInt(saveCode.substring(saveCode.indexOf('%') + 1, saveCode.indexOf('&')));
		 
		 energyAmount = Integer.parseInt(saveCode.substring(saveCode.indexOf('&') + 1, saveCode.indexOf('#')));
		 
		 password = saveCode.substring(saveCode.indexOf('#') + 1, saveCode.length());
		 
         System.out.println(goldAmount);
         System.out.println(energyAmount);
         
	}
    
    /**
     * Reverses parseSaveCode, so a parsed code rebuilds unchanged unless fields were modified,
     * then persists it.
     */
    final void buildSaveCode(){
		 
		 saveCode = String.valueOf(playerLevel)
		 + '@' + playerRank + '/' + unitCodes
		 + '*' + buildingCodes + '%' + goldAmount
		 + '&' + energyAmount + '#' + password;
         
    	 writeSaveData(saveCode);
    	 
	}
}
