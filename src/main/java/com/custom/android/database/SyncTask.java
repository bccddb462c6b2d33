/*
 * Downloads each data table through NETCommunication in a fixed order on a worker thread, and
 * reports progress and outcome back through owner.updateBarHandler. Before each download after the
 * first, it posts a step that advances the shared dialog by one and shows that table's label.
 * There are fourteen such steps, which fill the maximum of 14 set by SyncronizeData. A failing
 * download leaves its formatted message in err. The finally block always dismisses the dialog,
 * rechecks the selected operator and calls a non-null listener once.
 */
package com.custom.android.database;

import android.app.ProgressDialog;

import com.custom.android.log.LibLog;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.NETCommunication;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.ErrorManager;

import java.util.List;

public class SyncTask implements Runnable {
	public final SyncronizeData owner;
	public final ProgressDialog dialog;
	/**
	 * The config type read before the sync started; it is compared afterwards with
	 * DAL.getConfigType() to tell the listener whether it changed.
	 */
	public final int configType;
	/**
	 * May be null; every call on it is guarded.
	 */
	public final SyncronizeData.OnSyncData listener;

	public SyncTask(SyncronizeData owner, ProgressDialog dialog, int configType, SyncronizeData.OnSyncData listener) {
        super();
        this.owner = owner;
        this.dialog = dialog;
        this.configType = configType;
        this.listener = listener;
    }

    @Override
	public void run() {
		// -1 marks failure; it is also the value the catch block assigns when any download throws.
		int ret = -1;
		// Holds only the message of the latest failing download, because each failure overwrites
		// the one before. It stays empty if every download returned 0.
		String err = "";
		try {
			NETCommunication.synBeginOp();
			
			// error 21 skips all the remaining downloads
			ret = NETCommunication.syncTableDeskDataInSyncOp();
			// Any non-zero code is recorded, but only 21 stops the sequence; other failures let
			// the later downloads run.
			if(ret!=0){
				String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
				// The message fills the sync_error pattern with the table's label, the numeric
				// code and ErrorManager's decoded text.
				err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableDeskProgress),ret,decodeErr);
			}
			
			// Each guard tests the code of the download just before it, so once any download
			// returns 21, every later guard is false and ret stays 21. Example: if syncPluData
			// returns 21, MenuPlu onward are skipped, ret is 21, and err holds the PLU message.
			if(ret!=21){
				// The step is posted before the call, so the dialog names the table being fetched
				// while this thread blocks on the network call.
				owner.updateBarHandler.post(new RoomProgressStep(this));	
				ret = NETCommunication.syncRoomData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableRoomProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new PluProgressStep(this));
				ret = NETCommunication.syncPluData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTablePLUProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new MenuPluProgressStep(this));
				ret = NETCommunication.syncMenuPluData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTablePLUProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new ListiniProgressStep(this));
				ret = NETCommunication.syncListiniData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableListiniProgress),ret,decodeErr);
				}
			}

			if(ret!=21){
				owner.updateBarHandler.post(new OperatorProgressStep(this));
				ret = NETCommunication.syncOperatorData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableOperatorProgress),ret,decodeErr);
				}
			}
			

			if(ret!=21){
				owner.updateBarHandler.post(new DepartmentProgressStep(this));
				ret = NETCommunication.syncDepartmentChangeData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableDepartmentProgress),ret,decodeErr);
				}
			}
			

			if(ret!=21){
				owner.updateBarHandler.post(new SubPageProgressStep(this));
				ret = NETCommunication.syncSubPageData();	
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableSubPageProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new SubPagePluProgressStep(this));
				ret = NETCommunication.syncSubPagePLUData();	
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableSubPageProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new DepartmentChangeProgressStep(this));
				ret = NETCommunication.syncDepartmentData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableDepartmentChangeProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new MenuProgressStep(this));
				ret = NETCommunication.syncMenuData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableMENUProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new CustomersProgressStep(this));
				ret = NETCommunication.syncCustomersData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadCustomersProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				owner.updateBarHandler.post(new SettingsProgressStep(this));
				ret = NETCommunication.syncOptionsData();	
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadTableSettingsProgress),ret,decodeErr);
				}
			}

			if(ret!=21){
				owner.updateBarHandler.post(new ConfigurationsProgressStep(this));
				ret = NETCommunication.syncConfigurationsData();	
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadConfigurationsProgress),ret,decodeErr);
				}
			}
			
			if(ret!=21){
				// The last of the fourteen steps; when every download runs, the bar reaches 14.
				owner.updateBarHandler.post(new TlcProgressStep(this));
				ret = NETCommunication.syncTLCData();
				if(ret!=0){
					String decodeErr= ErrorManager.decodeError(owner.ctx, ret);
					err =String.format(owner.ctx.getString(R.string.sync_error),owner.ctx.getString(R.string.downloadBuoniPastoProgress),ret,decodeErr);
				}
			}	
			
			// ret is the code of the last download that ran: an earlier failure, whose message is
			// in err, fails the run even when the later downloads succeeded.
			if(ret == 0 && !err.isEmpty())
				ret = -1;
			// Only a clean run shows the full bar. A failed run leaves the bar at whatever step it
			// reached until the dialog is dismissed.
			if(ret == 0){	
				owner.updateBarHandler.post(new FinishProgressStep(this));
				// The finish step is only posted; the pause gives the handler's thread time to
				// draw the full bar before finally dismisses the dialog.
				try {
					Thread.sleep(1000); //aspetto un secondo prima di chiudere il dialog
				}catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			// A download that throws fails the run, whatever the earlier ones returned.
			LibLog.WriteE(e.getMessage());
			ret = -1;
		}finally{
			
			// Runs on success, failure and exception alike.
			DAL.resetOrderParkingTable();
			dialog.dismiss();
			
			// Posted through the handler because this runs on the worker thread; err is empty when
			// the run failed only by an exception.
			if(ret!=0)
				owner.updateBarHandler.post(new ToastMessage(this,err));
			
			// Starts true, so with no selected operator, or with no match, the operator counts as
			// removed.
			boolean bOperatorRemoved=true;
			
			if(MyContext.SELECTED_OPERATOR_ID!=null){
				
				// Looks up, after the sync, the operators stored under the selected operator's id.
				List<Operator> operators = DAL.getOperators((int)MyContext.SELECTED_OPERATOR_ID.getId());
	
				if(operators.size()>0){
					for(int i=0;i<operators.size();i++){
						// The selected operator is kept only if the first operator returned has
						// the same id and description. It is then replaced by that freshly loaded
						// instance.
						if(MyContext.SELECTED_OPERATOR_ID.getId() == operators.get(0).getId() && 
								MyContext.SELECTED_OPERATOR_ID.getDescription().equals(operators.get(0).getDescription())){
							MyContext.SELECTED_OPERATOR_ID = operators.get(0);
							bOperatorRemoved = false;
							break;
						}
					}
				}
			}
			
			// A config-type change takes precedence over a removed operator, and any failed run
			// reports (false, false). Example: configType 1, DAL now returns 2, ret 0 → (true,
			// false), even if the operator was removed.
			if(  DAL.getConfigType() != configType && ret==0 ){
				if (listener != null)
					listener.onProgressFinish( true, false );
			}else if(bOperatorRemoved && ret==0 ){
				if (listener != null)
					listener.onProgressFinish( false, true );
			}else{
				if (listener != null)
					listener.onProgressFinish( false, false );
			}
		}
	}
}
