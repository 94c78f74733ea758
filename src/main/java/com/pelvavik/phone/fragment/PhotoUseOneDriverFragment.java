/*
 * Lists OneDrive photo items in a grid, with an empty placeholder, tap-to-view and long-press
 * delete. onAttach stores the context and registers a receiver for four OneDrive actions.
 * onCreateView inflates the layout, shows items cached in Constants.downloadItems if there are
 * any, then connects or opens the root folder through OneDriveManager, whose results come back as
 * those broadcasts. The receiver stores the manager's display items in both the field and
 * Constants.downloadItems, so the next view creation starts from that cache. items, the adapter
 * and selectedItem are shared by the receiver, the grid listeners and the delete callback.
 */
package com.pelvavik.phone.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.pelvavik.phone.R;
import com.pelvavik.phone.adapter.OneDriveAdapter;
import com.pelvavik.phone.util.Constants;
import com.pelvavik.phone.util.DialogUtils;
import com.pelvavik.phone.util.Logger;
import com.pelvavik.phone.util.NetworkUtil;
import com.pelvavik.phone.util.ToastUtil;
import com.pelvavik.phone.entry.PictureEntry;
import com.pelvavik.phone.view.ConfirmDialog;
import com.onedrive.sdk.core.ClientException;
import com.onedrive.sdk.extensions.Item;

import java.util.List;

import onedriver.DisplayItem;
import onedriver.OneDriveCallback;
import onedriver.OneDriveManager;

public class PhotoUseOneDriverFragment extends BaseFragment{
	private static String TAG=PhotoUseOneDriverFragment.class.getSimpleName();
	private GridView gridView;
	private RelativeLayout emptyView;
	
	private Dialog progressDialog;
	private OneDriveAdapter adapter;
	public List<DisplayItem> items;
	private Context context;
	private int pendingCount;
	private boolean dataLoaded,attached;
	private DisplayItem selectedItem;
	private ConfirmDialog confirmDialog;
	/**
	 * Any of the four actions marks dataLoaded and closes the progress dialog; the two no-file
	 * actions just show the empty view.
	 */
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			dataLoaded=true;
			String action=intent.getAction();
			Logger.debug("ONE_DRIVER", TAG+">>>onReceive---->>>action:"+action+"\n mPhotoUseOnedriverAdapter:"+adapter);
			DialogUtils.dismissDialog(progressDialog);
			if(action.equals("action_photo_folder_data_onedriver")){
				items = OneDriveManager.getInstance().getDisplayItems();
				Constants.downloadItems=items;
				 // A null list leaves both visibilities unchanged.
				 if(items!=null){
						for (DisplayItem item : items) {
							Logger.debug("ONE_DRIVER", TAG+">>>displayItemForPhotoList---->>>item.getItem().name:"+item.getItem().name+"\n hasSmallThumbnail:"+OneDriveManager.getInstance().hasThumbnails(item.getItem()));
						}
					 if(items.isEmpty()){
						 showEmptyView(true);
					 }else{
						 showEmptyView(false);
					 }
				 }
				 // The adapter is created once and reused; later broadcasts only swap its items.
				 if(adapter==null){
						adapter = new OneDriveAdapter(PhotoUseOneDriverFragment.this.context, items);
						gridView.setAdapter(adapter);
				 }else{
					 adapter.setItems(items);
				 }
			}else if(action.equals("action_onedriver_common_error")){
				// The message shown depends only on connectivity: offline gives net_not_connect,
				// otherwise server_buy_try_later.
				ClientException data=(ClientException)intent.getSerializableExtra("intent_extra_error");
				if(!NetworkUtil.isConnected(context)){
					ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.context, getString(R.string.net_not_connect));
				}else{
				ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.context, getString(R.string.server_buy_try_later));
				}
			}else if(action.equals("action_onedriver_no_file_pelvavik")||action.equals("action_onedriver_no_file_photo")){
				showEmptyView(true);
			}
		}
	};

    /**
     * Deletes by item id on the drive. On success it removes selectedItem, not the passed item,
     * from items, so both must refer to the same entry when the callback runs.
     */
    private void deleteItem(Item item) {
		  OneDriveManager.getInstance().getClient().getDrive().getItems(item.id).
		  buildRequest().delete(new OneDriveCallback<Void>(PhotoUseOneDriverFragment.this.context){
			  @Override  
		        public void success(Void result) {
		            super.success(result);
		        	ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.context, getString(R.string.text_delete_success));
		        	if(items!=null){
		        		items.remove(selectedItem);
		        		// items is the same list object as Constants.downloadItems, so the removal
		        		// also updates the cache.
		        		adapter.setItems(items);
		        	}
		        }
			  
			  @Override
			public void failure(ClientException ex) {
				super.failure(ex);
		        ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.context, getString(R.string.text_delete_failure));
		        if(!NetworkUtil.isConnected(PhotoUseOneDriverFragment.this.activity)){
		        	// The offline toast is queued 10 ms after the failure toast, so it is shown
		        	// after it.
		        	gridView.postDelayed(new Runnable() {
						@Override
						public void run() {
							ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.context, getString(R.string.net_not_connect));
						}
					}, 10);
		        }
			}
		  });
    }
    /**
     * After each call exactly one of the placeholder and the grid is visible.
     */
    private void showEmptyView(boolean isShow){
    	if(isShow){
    		emptyView.setVisibility(View.VISIBLE);
    		gridView.setVisibility(View.GONE);
    	}else{
    		emptyView.setVisibility(View.GONE);
    		gridView.setVisibility(View.VISIBLE);
    	}
    }
	private void setGridListeners() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
                     // The viewer gets the URL from the item's raw JSON @content.downloadUrl
                     // field, together with the item name.
                     DisplayItem displayItem=items.get(position);
                    if(displayItem!=null){
                     Item item=displayItem.getItem();
                     String url=item.getRawObject().get("@content.downloadUrl").getAsString();
                     String name=item.name;
                     PictureEntry.openOneDriverPicture((Activity)context, url, name);
					}
			}
		});
		gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Flags the pressed item so the adapter can highlight it; the dismiss listener
				// clears the flag again.
				selectedItem = items.get(position);
				selectedItem.longClickSelected=true;
				adapter.notifyDataSetChanged();
				// The dialog and its listeners are built once and reused; they read selectedItem
				// when invoked, so each long press only needs to update that field.
				if(confirmDialog==null){
					confirmDialog=new ConfirmDialog(PhotoUseOneDriverFragment.this.context);
				confirmDialog.setTitleText(R.string.text_delete_onserver_confirm_title);
				confirmDialog.setOnButtonClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						// The left button only closes the dialog; the right button starts the
						// asynchronous delete first, and its result arrives later through the
						// callback.
						case R.id.btn_left:
							
							break;
						case R.id.btn_right:
							Item item=selectedItem.getItem();
		    			    deleteItem(item);

							break;
						default:
							break;
						}
						confirmDialog.dismissDialog(confirmDialog);
					}
				});
				confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						Logger.debug("ONE_DRIVER", TAG+">>>onDismiss()---->>>:");
						// Clears the highlight whenever the dialog closes, whichever button was
						// used.
						selectedItem.longClickSelected=false;
						adapter.notifyDataSetChanged();
					}
				});
				}
				confirmDialog.showDialog(confirmDialog);
				return true;
			}
		});
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("ONE_DRIVER", TAG+">>>onCreateView()>>>:");
		// Inflated with a null parent, so layout parameters on the root element are not applied
		// from a container.
		View view =inflater.inflate(R.layout.fragment_photo_use_onedriver, null);
		// initViews has to run before loadData, which uses gridView; the listeners are set last.
		initViews(view);
		loadData();
		setGridListeners();
		return view;
	}
	/**
	 * Description:	预登陆网盘
	 */
	private void signIn(){
		// When offline it closes the progress dialog, shows network_error and stops. Otherwise it
		// opens the root folder directly when the manager already has a client, or connects first
		// and opens root in the success callback.
		Logger.debug("ONE_DRIVER", TAG+">>>preLoginOnedriver()---->>>:");
		final boolean connectedToNetwork= NetworkUtil.isConnected(activity);
		if(!connectedToNetwork){
			DialogUtils.dismissDialog(progressDialog);
			Logger.debug("ONE_DRIVER", TAG+">>>preLoginOnedriver()>>>connectedToNetwork:"+connectedToNetwork);
			ToastUtil.showCenterToast(activity, getString(R.string.network_error));
			return;
		}
		final OneDriveManager manager = OneDriveManager.getInstance();
		OneDriveCallback<Void> defaultCallback=new OneDriveCallback<Void>(activity){

			@Override
			public void success(Void result) {
				Logger.debug("ONE_DRIVER", TAG+">>DefaultCallback>>success()>>>>>>:");
				// The callback can run after the activity is gone; in that case both the toast and
				// the folder open are skipped.
				if(((Activity)PhotoUseOneDriverFragment.this.context).isDestroyed()){
					return;
				}
				ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.activity, getString(R.string.text_tip_connect_onedriver_success));
				manager.openFolder(PhotoUseOneDriverFragment.this.activity, "root");
			}
			
			@Override
			public void failure(ClientException ex) {
				super.failure(ex);
				DialogUtils.dismissDialog(progressDialog);
				Logger.debug("ONE_DRIVER", TAG+">>>>failure()>>>>>>:"+ex.getMessage());
				if(((Activity)PhotoUseOneDriverFragment.this.context).isDestroyed()){
					return;
				}
				 // A failure message containing Unable to login with MSA is shown as a cancelled
				 // authorization; any other message is shown as a connection failure.
				 if(ex.getMessage().contains("Unable to login with MSA")){
						ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.activity, getString(R.string.text_tip_cancel_authorize_onedrive));
				 }else{
						ToastUtil.showCenterToast(PhotoUseOneDriverFragment.this.activity,getString(R.string.text_tip_connect_onedriver_failed));
				 }
			}
	};
	// A non-null client means a session already exists, so no connect step is needed.
	boolean serviceCreated = manager.getClient()!=null;
	if(serviceCreated){
		manager.openFolder(activity, "root");
	}else{
		Logger.debug("ONE_DRIVER", TAG+">>preLoginOnedriver()>>UnsupportedOperationException>>>>>>serviceCreated:"+defaultCallback);
		ToastUtil.showCenterToast(null, getString(R.string.text_tip_wait_authorize_onedrive));
		manager.connect(activity, defaultCallback);
	}
    }
	/**
	 * Called from onAttach, which runs before onCreateView starts the load, so the receiver is in
	 * place before any result is broadcast.
	 */
	private void registerReceiver() {
		dataLoaded=false;
		Logger.debug("ONE_DRIVER", TAG+">>>registerBroadcastReceiver()---->>>:");
		IntentFilter filter=new IntentFilter("action_photo_folder_data_onedriver");
		filter.addAction("action_onedriver_common_error");
		filter.addAction("action_onedriver_no_file_pelvavik");
		filter.addAction("action_onedriver_no_file_photo");
		context.registerReceiver(receiver, filter);
	}
	/**
	 * Registration follows attach and detach rather than the view lifecycle, so broadcasts can
	 * arrive while no view exists.
	 */
	private void unregisterReceiver() {
		dataLoaded=false;
		Logger.debug("ONE_DRIVER", TAG+">>>unRegisterBroadcastReceiver---->>>:");
		context.unregisterReceiver(receiver);
	}
	private void initViews(View contentView) {
		Logger.debug("ONE_DRIVER", TAG+">>>initViews---->>>:");
		gridView= (GridView) contentView.findViewById(R.id.gridview_photo);
		emptyView= (RelativeLayout) contentView.findViewById(R.id.rl_nodata);
		}
	/**
	 * With cached items, the grid is filled at once and the dialog closed, and signIn still runs
	 * to refresh the list. With no cache, the dialog stays up until a broadcast arrives or signIn
	 * fails.
	 */
	public void loadData() {
		
		pendingCount = 0;
		Logger.debug("ONE_DRIVER", TAG+">>>initData()>>>:");
 		progressDialog=DialogUtils.showProgress(activity, getString(R.string.loading_with_point));
 		items=Constants.downloadItems;
 		if(items!=null&&items.size()>0){
 			if(adapter==null){
 				adapter = new OneDriveAdapter(context, items);
 				gridView.setAdapter(adapter);
 				}else{
 					adapter.setItems(items);
 				}
 			DialogUtils.dismissDialog(progressDialog);
 			signIn();
 		}else{
 			signIn();
 		}
	}
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attached=true;
		Logger.debug("ONE_DRIVER", TAG+">>>onAttach---->>>:");
		// This context is used for the adapter, toasts, the dialog and the receiver's register and
		// unregister calls.
		this.context=context;
		registerReceiver();
	}
	@Override
	public void onDetach() {
		super.onDetach();
		attached=false;
		Logger.debug("ONE_DRIVER", TAG+">>>onDetach---->>>:");
		unregisterReceiver();
	}
}
