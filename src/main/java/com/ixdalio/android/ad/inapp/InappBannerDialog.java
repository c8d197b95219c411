/*
 * Builds and shows a purchase dialog offering two ad-removal products. The constructor asks
 * Billing for both prices, stores them in static fields and in the two cost labels, and wires each
 * button to start a purchase of its product id and then close the dialog. The dialog shows itself
 * from inside the constructor, so creating an instance is enough to display it. Without a Billing
 * object the prices are null and a button press only dismisses.
 */
package com.ixdalio.android.ad.inapp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.ixdalio.android.R;
import com.ixdalio.android.ad.AdFactory;
import com.ixdalio.android.billing.Billing;

public class InappBannerDialog extends Dialog {

    private Activity activity;
    private Billing billing;
    private String inapp_noads;
    private String subs_noads;
    /**
     * These fields are static, so all instances share them and they hold the prices set by the
     * most recently constructed dialog.
     */
    public static String purchasePrice;
    public static String subscriptionPrice;

    public InappBannerDialog(Activity activity, Billing billing, String inapp_noads, String subs_noads) {
        super(activity);
        this.activity = activity;
        this.billing = billing;
        this.inapp_noads = inapp_noads;
        this.subs_noads = subs_noads;
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "InappBannerDialog: activity: "+activity+" billing: "+billing+" skus: "+inapp_noads+" "+subs_noads);
        }
        // Allows the user to close the dialog with the back key without buying.
        setCancelable(true);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setContentView later makes it the dialog's content.
        View root = inflater.inflate(R.layout.dialog_purchase, null, false);

        purchasePrice = getPrice(activity, inapp_noads);
        subscriptionPrice = getPrice(activity, subs_noads);

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "InappBannerDialog.getPrice purchasePrice"+purchasePrice);
        }

        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "InappBannerDialog.getPrice subscriptionPrice"+subscriptionPrice);
        }

        TextView costTextView1 = (TextView) root.findViewById(R.id.cost1);
        // The price is passed as the format argument of each string resource.
        costTextView1.setText(activity.getString(R.string.purchase_price_s, purchasePrice));
        TextView costTextView2 = (TextView) root.findViewById(R.id.cost2);
        costTextView2.setText(activity.getString(R.string.purchase_price_s_per_year, subscriptionPrice));

        Button oneYearButton = (Button) root.findViewById(R.id.button_oneyear);
        Button subscribeButton = (Button) root.findViewById(R.id.button_subscribe);
        oneYearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs after the purchase call whether or not billing is present.
                launchPurchaseFlow(inapp_noads);
                dismiss();
            }
        });
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPurchaseFlow(subs_noads);
                dismiss();
            }
        });

        // requestWindowFeature must come before setContentView; the platform throws if a feature
        // is requested after content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(root);
        // create followed by show displays the dialog during construction.
        this.create();
        this.show();
        
    }
    
    private void launchPurchaseFlow(String sku) {
        if (AdFactory.LOG) {
            Log.d("IDMOBILE", "InappBannerDialog.launchPurchaseFlow: sku="+sku+" billing="+billing);
        }
    	// With no billing object nothing is bought, and the caller still dismisses the dialog.
    	if(billing == null) return;
        billing.purchase(activity, sku);
    }

    /**
     * Returns Billing's price for the product id, or null when no Billing was given.
     */
    public String getPrice(Activity activity, String sku) {
        String price;
        if (billing != null){
            price = billing.getPrice(sku);
        } else {
            price = null;
        }
        return price;
    }
}
