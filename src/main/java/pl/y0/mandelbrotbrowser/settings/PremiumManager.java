/*
 * Manages the one-time premium in-app product through the billing client and keeps the Settings
 * premium flag in step with what the store reports. init builds one client and connects. A
 * successful connection fetches the product details asynchronously, which sets mReady, and reads
 * owned purchases through processPurchaseUpdated, the same handler live purchase updates use. That
 * handler enables premium for a purchased item and acknowledges it, and disables premium when no
 * premium purchase, purchased or pending, is found. Prompt dialogs call prepare to reconnect or
 * refresh, and their buy button launches the billing flow only while mReady.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.tools.DialogBuilder;
import pl.y0.mandelbrotbrowser.tools.UiTools;

public class PremiumManager
{
    /**
     * Matched against both the SKU details and each purchase's SKU.
     */
    private static final String PREMIUM_PRODUCT_ID = "premium_upgrade";

    private static BillingClient mBillingClient;
    private static SkuDetails mPremiumSkuDetails;
    /**
     * True only after the premium SKU details arrive and cleared on disconnect; mPremiumSkuDetails
     * is used only while this is true.
     */
    private static boolean mReady;
    private static boolean mConnected;
    /**
     * Set when the buy button is pressed while billing is ready; cleared by
     * showPremiumEnabledInfo.
     */
    private static boolean mPremiumRequested;

    public static int connectionResponseCode;
    public static String queryPurchasesResult = "";

    /**
     * Only one activity is held; setting another replaces it. It is told on its UI thread when
     * premium turns on.
     */
    private static BaseActivity mOnPremiumEnabledListenerActivity;

    /**
     * When true, the next successful connection consumes owned purchases instead of reading them,
     * then resets to false.
     */
    private static boolean mConsumeProductOnInit = false;
    /**
     * Blocks a second acknowledge while one is in flight; volatile because an asynchronous
     * callback clears it.
     */
    private static volatile boolean mOngoingAcknowledge = false;


    public static boolean isReady()
    {
        return mReady;
    }

    public static boolean wasPremiumRequested()
    {
        return mPremiumRequested;
    }

    private static void clearPremiumRequested()
    {
        mPremiumRequested = false;
    }

    public static void setOnPremiumEnabledListenerActivity(BaseActivity activity)
    {
        mOnPremiumEnabledListenerActivity = activity;
    }

    /**
     * Only the first call creates a client and later calls return at once, so reconnecting goes
     * through prepare. Purchase updates from the billing flow reach processPurchaseUpdated with
     * the context given here.
     */
    public static void init(final Context context)
    {
        if(mBillingClient != null)
            return;

        mBillingClient =
            BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(new PurchasesUpdatedListener()
                {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
                    {
                        BaseActivity._log("PURCHASE.onPurchasesUpdated");
                        processPurchaseUpdated(context, billingResult, purchases);
                    }
                })
                .build();

        startConnection(context);
    }

    /**
     * Requires init first, as mBillingClient is used unchecked. Not ready but connected: query
     * details and purchases again. Disconnected: reconnect, and the setup callback does the
     * queries. Ready: only refresh purchases.
     */
    public static void prepare(Context context)
    {
        if(!mReady)
        {
            if(mBillingClient.isReady())
            {
                mConnected = true;

                queryProducts();
                queryPurchases(context);
            }
            else
            {
                mConnected = false;
                startConnection(context);
            }
        }
        else
            queryPurchases(context);
    }

    private static void startConnection(final Context context)
    {
        mBillingClient.startConnection(new BillingClientStateListener()
        {
            @Override
            public void onBillingSetupFinished(final BillingResult billingResult)
            {
                // Any other response code leaves mConnected false with no retry here; a later
                // prepare reconnects.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
                {
                    mConnected = true;
                    queryProducts();

                    if(mConsumeProductOnInit)
                    {
                        consumePurchases(context);
                        mConsumeProductOnInit = false;
                    }
                    else
                        queryPurchases(context);
                }
                else
                {
                    mConnected = false;
                }

                BaseActivity._log("PURCHASE.CONNECTED");
            }

            @Override
            public void onBillingServiceDisconnected()
            {
                // Clearing mReady makes purchasePremium show the connection message until a
                // reconnect reloads the details.
                mReady = mConnected = false;
                BaseActivity._log("PURCHASE.DISCONNECTED");
            }
        });
    }

    private static void queryPurchases(Context context)
    {
        // Reads owned in-app purchases synchronously and routes them through the same handler as
        // live updates.
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        processPurchaseUpdated(context, result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Consumes every purchased in-app item so the store no longer reports it as owned; results are
     * only logged.
     */
    private static void consumePurchases(final Context context)
    {
        Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if(result.getResponseCode() == BillingClient.BillingResponseCode.OK)
        {
            for(Purchase purchase : result.getPurchasesList())
            {
                if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                {
                    BaseActivity._log("PURCHASE.CONSUME");

                    ConsumeParams consumeParams = ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

                    mBillingClient.consumeAsync(consumeParams, new ConsumeResponseListener()
                    {
                        @Override
                        public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
                        {
                            BaseActivity._log("PURCHASE.CONSUMED");
                        }
                    });
                }
            }
        }
    }

    private static void queryProducts()
    {
        List<String> skuList = new ArrayList<>();
        skuList.add(PREMIUM_PRODUCT_ID);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        mBillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
        {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
            {
                // Only an OK response that contains the premium id sets ready; other responses
                // leave the previous state.
                if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null)
                {
                    for(SkuDetails skuDetails : skuDetailsList)
                    {
                        String sku = skuDetails.getSku();
                        if(sku.equals(PREMIUM_PRODUCT_ID))
                        {
                            mPremiumSkuDetails = skuDetails;
                            mReady = true;
                        }
                    }
                }

                BaseActivity._log("PURCHASE.queryResponse: " + (mReady ? "READY" : "NOT READY"));
            }
        });
    }

    public static void purchasePremium(Activity activity)
    {
        if(mReady)
        {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(mPremiumSkuDetails)
                .build();

            mBillingClient.launchBillingFlow(activity, flowParams);
        }
        else
            UiTools.showDialogMessage(activity, "Please check your internet connection and try again.");
    }

    private static void processPurchaseUpdated(Context context, BillingResult billingResult, List<Purchase> purchases)
    {
        // 0 - no premium purchase found, 1 - purchased, 2 - pending
        int premiumState = 0;

        // A failed response or null list leaves premiumState 0, which disables premium just as
        // finding no premium purchase does. A pending purchase (2) leaves the flag unchanged.
        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null)
        {
            for (Purchase purchase : purchases)
            {
                if(purchase.getSku().equals(PREMIUM_PRODUCT_ID))
                {
                    BaseActivity._log(String.format(Locale.US, "PURCHASE.updated state=%d", purchase.getPurchaseState()));

                    switch(purchase.getPurchaseState())
                    {
                        case Purchase.PurchaseState.PENDING:
                        {
                            premiumState = 2;
                            break;
                        }

                        case Purchase.PurchaseState.PURCHASED:
                        {
                            enablePremium(context);

                            // prepare can read purchases again while an acknowledge is still
                            // running, so the flag keeps requests from overlapping; it is cleared
                            // whatever the response code.
                            if(!purchase.isAcknowledged() && !mOngoingAcknowledge)
                            {
                                BaseActivity._log("PURCHASE.acknowledge");

                                AcknowledgePurchaseParams acknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.getPurchaseToken())
                                                .build();
                                mOngoingAcknowledge = true;
                                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                                    @Override
                                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                                        BaseActivity._log(String.format(Locale.US, "PURCHASE.ackowledged responseCode=%d", billingResult.getResponseCode()));
                                        mOngoingAcknowledge = false;
                                    }
                                });
                            }

                            premiumState = 1;
                            break;
                        }
                    }
                }
            }
        }

        if(premiumState == 0)
        {
            BaseActivity._log("PURCHASE.disable premium");
            Settings.enablePremium(context, false);
        }
    }

    private static void enablePremium(final Context context)
    {
        // Returning early when premium is already on means the listener activity is told only on
        // the off-to-on change.
        if(Settings.premium())
            return;

        BaseActivity._log("PURCHASE.premium enabled");

        Settings.enablePremium(context, true);

        if(mOnPremiumEnabledListenerActivity != null)
        {
            // runOnUiThread makes onPremiumEnabled run on the UI thread whichever thread reported
            // the purchase.
            mOnPremiumEnabledListenerActivity.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    mOnPremiumEnabledListenerActivity.onPremiumEnabled();
                }
            });
        }
    }

    public static void showPremiumEnabledInfo(final BaseActivity activity)
    {
        clearPremiumRequested();
        // The yes form of the rate popup also pushes the automatic rate prompt to Long.MAX_VALUE.
        AskManager.askForRate(activity, true);
    }

    public static void requestPremium(Activity activity)
    {
        doRequestPremium(activity, null);
    }

    public static void requestPremium(Activity activity, String featureName)
    {
        // e.g. featureName "Supersampling" gives "Supersampling is available in the Premium mode."
        doRequestPremium(activity, featureName+" is available in the Premium mode.");
    }

    public static void requestPremiumCustomMessage(Activity activity, String customMessage)
    {
        doRequestPremium(activity, customMessage);
    }

    public static String getPremiumDescription()
    {
        // Devices below API 24 advertise a 2k cap and others 4k; the video clause appears only
        // when Settings reports video support.
        String hqResolution = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? "2k" : "4k";
        return "Buy Premium to get: NO ADS, full screen, unlimited access to fractal types, paint modes, image filters, " +
                "built-in examples, unlimited number of custom fractals and paint modes, Julia mode for all fractal types, " +
                "custom resolution up to " + hqResolution + ", supersampling" + (Settings.isVideoSupported() ? ", video resolution up to 1080p" : "") + ".";
    }

    public static String createBuyButtonLabel(String label)
    {
        // Appends the store's localized price after a space once details are loaded; before that
        // the bare label is returned.
        return mReady ?
                label + " " + mPremiumSkuDetails.getPrice() :
                label;
    }

    private static void doRequestPremium(final Activity activity, String customMessage)
    {
        if(Settings.premium())
            return;

        String premiumDescription = getPremiumDescription();

        String title = "Unlock Premium";
        // A custom message goes above the description, separated by a blank line, and switches the
        // title.
        if(customMessage != null)
        {
            premiumDescription = customMessage + "\n\n" + premiumDescription;
            title = "Premium feature";
        }

        // prepare runs before the dialog is built, so details may arrive while it is open; the
        // label is fixed now and shows a price only if they were already loaded.
        prepare(activity);

        final DialogBuilder b = new DialogBuilder(activity,
                DialogBuilder.Warning.UNDEFINED, premiumDescription);

        b.setPositiveButton(createBuyButtonLabel(activity.getString(R.string.button_buy_premium)),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Set only when ready, that is when purchasePremium will launch the flow
                        // instead of the connection message.
                        if(PremiumManager.isReady())
                            mPremiumRequested = true;

                        purchasePremium(activity);
                    }
                });

        // No listener: this button only closes the dialog.
        b.setNeutralButton(activity.getString(R.string.button_later), null);

        b.setTitle(title);

        b.show();
    }
}
