/*
 * Lets an unregistered user buy the premium in-app product through Google Play Billing, or go to
 * ProductRegistrationActivity to enter an existing key. A purchase-now tap may first pass through
 * PermissionSliderActivity for contacts access. startPurchase then connects the BillingClient
 * built in onStart, and initPurchase queries the single product and launches the billing flow.
 * Purchases arrive in onPurchasesUpdated or the purchases query listener and go through
 * handlepurchases. ObtainKeyTask posts the purchase to the key-exchange server, acknowledges and
 * consumes it, and forwards the returned serial key to ProductRegistrationActivity. A location
 * broadcast receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.velratro.android.security.registration;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;
import com.velratro.android.security.K7Application;
import com.velratro.android.security.R;
import com.velratro.android.security.antitheft.location.TrimmedLocation;
import com.velratro.android.security.config.BaseConfig;
import com.velratro.android.security.network.HTTPManager;
import com.velratro.android.security.permission_slider.PermissionSliderActivity;
import com.velratro.android.security.service.LocationFetchingService;
import com.velratro.android.security.util.BFUtilCommon;
import com.velratro.android.security.util.BFUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationChooserActivity extends Activity implements PurchasesUpdatedListener{
	
	private Context mContext;
	private BillingClient billingClient;
	/**
	 * In-app product id used for the details query; handlepurchases acts only on purchases whose
	 * first SKU equals it.
	 */
	private final String PRODUCT_ID = "test0001";


	/**
	 * Last location received from the LOCATION_REPORT broadcast, written only by
	 * newLocationReceiver.
	 */
	private TrimmedLocation mMyLocation = null;
	private static final String LOG_TAG = "Registration";
	/**
	 * Permissions checked before a purchase on API 23 and above; onActivityResult reads the
	 * slider's answer under the same READ_CONTACTS name.
	 */
	private final String[] call_blocker_permission = new String[] {Manifest.permission.READ_CONTACTS};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);

		// A user whose premium activation check already passes skips the chooser and goes straight
		// to ProductRegistrationActivity.
		RegistrationStatus mRegStatus = RegistrationStatus.load(this);
		if (mRegStatus.isPremiumActivated()) {
				startActivity(new Intent(this, ProductRegistrationActivity.class));
				finish();
		} else {
		setContentView(R.layout.registration_chooser);
		
		mContext = this;

		// Slides the container up from 400 pixels below its final place to that place over one
		// second.
		TranslateAnimation mAnimation = new TranslateAnimation(0, 0, 400, 0);

		
		mAnimation.setDuration(1000);

		LinearLayout lLayout = (LinearLayout)findViewById(R.id.registration_chooser_container);
		lLayout.startAnimation(mAnimation);
		
		// Only direct TextView children get the bold condensed typeface; views nested deeper are
		// not visited.
		for (int i=0; i<lLayout.getChildCount();i++) {
			View lContainer = lLayout.getChildAt(i);
			if ((lContainer != null) && (lContainer instanceof TextView)) {
				TextView lTextView = (TextView)lContainer;
				lTextView.setTypeface(BFUtils.getTypeFaceRobotoBoldCondensed(mContext));
			}
		}
	}
		//register for location broadcast
	  	IntentFilter filter = new IntentFilter("com.velratro.android.security.LOCATION_REPORT");
	  	// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; the registration
	  	// stays in place until onDestroy unregisters it.
	  	ContextCompat.registerReceiver(this, newLocationReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
	  	
	  	//start location fetch service
	  	Intent locationService = new Intent(this, LocationFetchingService.class);
	  	// From Android O on, background service starts are restricted, so the service is started
	  	// as a foreground service and must then call startForeground within the system time limit.
	  	if(BFUtils.isAtleastO())
	  		startForegroundService(locationService);
	  	else
	  		startService(locationService);
		
	}

	protected void onResume() {
		super.onResume();

		
		
		
	}
	
	@Override
	protected void onDestroy() {
		
		//Un-register location update receiver
	  	unregisterReceiver(newLocationReceiver);
		if(billingClient!=null)
		billingClient.endConnection();
		
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		// A new BillingClient is built on every start but not connected here; startPurchase
		// connects it when the user taps purchase.
		initialized();
		super.onStart();
	}



	@Override
	protected void onStop() {


		super.onStop();
	}
	
	
	/**
	 * Opens key entry without finishing, so Back returns to this chooser.
	 */
	public void onAlreadyPurchasedClicked(View view) {
		
		startActivity(new Intent(mContext, ProductRegistrationActivity.class));
		
	}
	
	public void dismissRegistrationSelector(View view) {
		
		finish();
		
	}



	/**
	 * Makes this activity the PurchasesUpdatedListener, so results of launchBillingFlow arrive in
	 * onPurchasesUpdated; enablePendingPurchases lets PENDING purchases be delivered, which
	 * handlepurchases reports with a toast.
	 */
	private void initialized() {

		billingClient = BillingClient.newBuilder(mContext)
				.enablePendingPurchases()
				.setListener(this)
				.build();



	}

	/**
	 * Needs a connected client, which startPurchase ensures. It asks for details of the one in-app
	 * product and opens the purchase sheet for the first entry returned.
	 */
	private void initPurchase() {
		ImmutableList<QueryProductDetailsParams.Product> products = ImmutableList.of(
				QueryProductDetailsParams.Product.newBuilder()
						.setProductId(PRODUCT_ID)
						.setProductType(BillingClient.ProductType.INAPP)
						.build()
		);


		QueryProductDetailsParams queryProductDetailsParams =
				QueryProductDetailsParams.newBuilder()
						.setProductList(products)
						.build();


		billingClient.queryProductDetailsAsync(queryProductDetailsParams,
				new ProductDetailsResponseListener() {
					public void onProductDetailsResponse(BillingResult billingResult,
														 List<ProductDetails> productDetailsList) {

						switch (billingResult.getResponseCode()) {
							case BillingClient.BillingResponseCode.OK:
								// An OK response with an empty or null list means the product is
								// not offered to this app, so only a toast is shown.
								if ((productDetailsList != null) && (productDetailsList.size() > 0)) {
									ImmutableList productDetailsParamsList =
											ImmutableList.of(
													BillingFlowParams.ProductDetailsParams.newBuilder()
															// retrieve a value for "productDetails" by calling queryProductDetailsAsync()
															.setProductDetails(productDetailsList.get(0))
															.build()
											);

									BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
											.setProductDetailsParamsList(productDetailsParamsList)
											.build();

									// Launch the billing flow
									billingClient.launchBillingFlow(RegistrationChooserActivity.this, billingFlowParams);


								} else
									Toast.makeText(mContext, "Purchase item not found ", Toast.LENGTH_LONG).show();
								break;
							// For response code 7 the owned in-app purchases are queried, so an
							// unconsumed purchase of the product can still reach the key exchange
							// through handlepurchases; the error toast is shown as well.
							case 7:
								billingClient.queryPurchasesAsync(
										QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
										purchasesResponseListener
								);
								Toast.makeText(mContext, "Error" + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
								break;
							default:
								Toast.makeText(mContext, "Error" + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
								break;
						}

					}
				});






	}

	@Override
	public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {

		// Outcome of the billing flow launched in initPurchase.
		switch (billingResult.getResponseCode()) {
			case BillingClient.BillingResponseCode.OK:
				if (purchases != null) {
					handlepurchases(purchases);
				}
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				Toast.makeText(mContext, getResources().getString(R.string.user_canceld), Toast.LENGTH_LONG).show();
				break;
			// The product is not bought again; existing purchases are fetched and handled as if
			// just completed, so the key exchange runs again for the stored token.
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				billingClient.queryPurchasesAsync(
						QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
						purchasesResponseListener
				);
				break;
			default:
				Toast.makeText(mContext, "Error" + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
		}


	}


	/**
	 * Shared by both re-query paths; the result code is ignored and the returned list goes
	 * straight to handlepurchases.
	 */
	PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
		@Override
		public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {

			handlepurchases(purchases);

		}

	};




	/**
	 * Handles each purchase of PRODUCT_ID by state: PURCHASED starts a key exchange, PENDING and
	 * UNSPECIFIED_STATE only show a toast. Only the first SKU is compared, and other products are
	 * ignored. Two purchased entries for the product would start two ObtainKeyTask runs.
	 */
	private void handlepurchases(List<Purchase> purchases) {
		if (purchases == null) {
			return;
		}
		for (Purchase purchase : purchases) {

			if ((PRODUCT_ID.equals(purchase.getSkus().get(0))) && (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)) {

				ObtainKeyCall(purchase);


			} else if ((PRODUCT_ID.equals(purchase.getSkus().get(0))) && (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)) {

				Toast.makeText(mContext, getResources().getString(R.string.item_pending), Toast.LENGTH_SHORT).show();

			} else if (PRODUCT_ID.equals(purchase.getSkus().get(0)) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
				Toast.makeText(mContext, getResources().getString(R.string.you_canceled), Toast.LENGTH_SHORT).show();

			}
		}
	}

	/**
	 * Keeps the permissions that are neither granted nor marked in the PERMISSIONS_STATUS
	 * preference store. It starts PermissionSliderActivity with them even when that array is
	 * empty, and the answer returns to onActivityResult under requestcode.
	 */
	private void permissionSlider(final int requestcode, String[] _permissions){

		//Check for the required permission, if not granted show permission slider
		ArrayList<String> mPermissions = new ArrayList<String>();
		for (String item : _permissions) {
			if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(mContext, item)) {
				if (!BFUtils.loadBooleanFromPrefStore(mContext, K7Application.PERMISSIONS_STATUS, item)) {
					mPermissions.add(item);
				}
			}
		}

		final String[] permissionArray = new String[mPermissions.size()];
		mPermissions.toArray(permissionArray);
		Intent permissionSliderIntent = new Intent(RegistrationChooserActivity.this, PermissionSliderActivity.class);
		permissionSliderIntent.putExtra("required_permissions", permissionArray);

		startActivityForResult(permissionSliderIntent, requestcode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 113 is the request code onPurchaseNowClicked passes to permissionSlider.
		if (requestCode == 113) {

			// Without result data the purchase is not started.
			if (data == null) {
				return;
			}

			// The slider returns each permission's result as an int extra keyed by the permission
			// name; the -1 default for a missing extra counts as not granted.
			int mStatus = data.getIntExtra(android.Manifest.permission.READ_CONTACTS, -1);
			if (mStatus != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(mContext, getString(R.string.error_key_email_not_send), Toast.LENGTH_LONG).show();

			}
			// The purchase goes ahead whether or not contacts access was given; a denial only adds
			// the warning toast.
			startPurchase();
		}
	}

	
	public void onPurchaseNowClicked(View view) {
		// Below Android M permissions are granted at install time, so no runtime check is made.
		if (!BFUtils.isAtleastM()) {
			startPurchase();
			return;
		}
		if (BFUtilCommon.hasRequiredPermission(mContext, call_blocker_permission)) {
			startPurchase();
		} else {
			//show permission slider
			permissionSlider(113, call_blocker_permission);
		}
	}

	/**
	 * Reuses an already connected client; otherwise it connects first and starts the product query
	 * from the setup callback. billingClient must have been built by onStart.
	 */
	private void startPurchase() {
		if (billingClient.isReady()) {
			// this method is to initiate the purchase flow
			initPurchase();
			return;
		}
		billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingServiceDisconnected() {
				// when google play store service is disconnected, this method is called.
				Toast.makeText(mContext, getResources().getString(R.string.not_connect_google), Toast.LENGTH_LONG).show();
			}

			@Override
			public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
				// this method is called when the connection to paly store is established. We are checking if the response code is ok
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					// here we are calling the initiate purchase method to start the purchase flow
					initPurchase();

				} else {
					Toast.makeText(mContext, "Error" + billingResult.getDebugMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}


	
	@SuppressWarnings("deprecation")
	public void ObtainKeyCall(Purchase purchase) {
		// Runs the server exchange off the UI thread; the suppression covers the deprecated
		// AsyncTask.
		new ObtainKeyTask().execute(purchase);
	}
	
	/**
	 * doInBackground posts the purchase to the key-exchange server and, on a success status,
	 * acknowledges and then consumes it. onPostExecute runs on the UI thread and turns the server
	 * JSON into navigation or an error dialog.
	 */
	private class ObtainKeyTask extends AsyncTask<Purchase, Void, JSONObject> {
		
		/**
		 * Kept in a field so the acknowledge callback can build the consume request from the same
		 * token.
		 */
		private Purchase purchase;
		
		@Override
		protected JSONObject doInBackground(Purchase... data) {
			
			purchase = data[0];

			HTTPManager mHTTPManager = HTTPManager.getInstance();

			//creating parameters
			HashMap<String, String> postParams = new HashMap<>();
			postParams.put("purchaseType", "GooglePlayInApp");
			postParams.put("productId", purchase.getSkus().get(0));
			postParams.put("token", purchase.getPurchaseToken());
			postParams.put("orderId", purchase.getOrderId());
			postParams.put("email", BFUtils.getDeviceEMailAddress(mContext));


			String mResponse = BaseConfig.KeyExchangeUrl();

			HTTPManager.Response response =	mHTTPManager.post(mResponse, postParams);
			// Logs only the parameter names, not the token, order id or email values.
			Log.v(LOG_TAG, postParams.keySet().toString());

			// Consumption is chained after acknowledgement so the in-app product can be bought
			// again; the acknowledge result is not checked before consuming.
			AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {

				@Override
				public void onAcknowledgePurchaseResponse(@NonNull BillingResult BillingResult) {

					ConsumeParams consumeParams =
							ConsumeParams.newBuilder()
									.setPurchaseToken(purchase.getPurchaseToken())
									.build();

					ConsumeResponseListener listener = new ConsumeResponseListener() {
						@Override
						public void onConsumeResponse(@androidx.annotation.NonNull BillingResult billingResult, @androidx.annotation.NonNull String purchaseToken) {
							Log.v(LOG_TAG, "In App purchase consumed.");
						}
					};

					billingClient.consumeAsync(consumeParams, listener);

				}
			};

			// Only an HTTP 200 body is parsed. Any other status, or a body without an int status,
			// returns null and leads to the "Unable to retrieve" dialog.
			if (response.getStatusCode() == 200) {
				JSONObject mJSONObject = null;

				try {

					mJSONObject = new JSONObject(response.getResponseBody());

					//Checking whether the response have an error
					int status = mJSONObject.getInt("status");

					// Statuses 0 and 6 both count as success here and in onPostExecute. Only then
					// is the purchase acknowledged, and only if Play has not already marked it
					// acknowledged. Other statuses return unacknowledged so onPostExecute shows
					// the server's status message.
					if ((status == 0) || (status == 6)) {
						if(!purchase.isAcknowledged()) {
							AcknowledgePurchaseParams acknowledgePurchaseParams =
									AcknowledgePurchaseParams.newBuilder()
											.setPurchaseToken(purchase.getPurchaseToken())
											.build();
							billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
						}
							return mJSONObject;
					} else {
						return mJSONObject;
					}
				} catch (JSONException jSONException) {
					jSONException.printStackTrace();
				}

			}

			return null;

		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			
			// status_message and serial_key are read before the status is checked, so a missing
			// field shows the decode error dialog even for a success status.
			if (result != null) {
				try {
					int mStatus = result.getInt("status");
					String mStatusMsg = result.getString("status_message");
					
					String key = result.getString("serial_key");
					
					
					if ((mStatus == 0) || (mStatus == 6)) {
						
						// Hands over the serial key under "key"; this activity is not finished, so
						// Back returns here.
						Intent intent = new Intent(mContext, ProductRegistrationActivity.class);
						intent.putExtra("key", key);
						startActivity(intent);
						
					} else {
						
						// Dialogs are skipped once the activity is finishing, because its window
						// may already be gone.
						if (!isFinishing()) {
							showErrorDialog(mStatusMsg);
						}
					}
				} catch (JSONException e) {
					if (!isFinishing()) {
						showErrorDialog("Unable to decode purchase information");
					}
				}
			} else {
				if (!isFinishing()) {
					showErrorDialog("Unable to retrieve purchase details from play store");
				}
			}
		}
		
		/**
		 * Appends the server or local message to the localized explanation text. A
		 * BadTokenException, thrown when the window is no longer attached, is logged instead of
		 * crashing.
		 */
		private void showErrorDialog(String msg) {

			try {
				new AlertDialog.Builder(mContext)
				.setTitle(getResources().getString(R.string.unable_to_get_serial))
				.setMessage(  getResources().getString(R.string.unable_to_get_serial_msg) + msg)
				.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
					
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
				}
			})
			.show();
			} catch (WindowManager.BadTokenException e) {
				Log.e("Registration", "Bad Token Exception: " + e);
			}
		}
	}

	/**
	 * Replaces mMyLocation on each LOCATION_REPORT broadcast; a broadcast without the "location"
	 * extra sets it to null.
	 */
	private BroadcastReceiver newLocationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
				if (intent != null) {
					mMyLocation  = (TrimmedLocation) intent.getSerializableExtra("location");
				}
		}
		
	};

}
