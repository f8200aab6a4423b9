/*
 * Shows three popups (rate the app, install an update, buy premium) and stores each answer as the
 * next time that prompt may appear. Each ask method sets the static mType, builds an MbPopupDialog
 * whose buttons all lead to handleAnswer, and passes it to showDialog. handleAnswer picks the
 * Settings setter from mType and, on OK, opens the store page or the premium purchase. mType and
 * mPopupButtonClicked are shared by every popup, so they always describe the most recently built
 * one.
 */
package pl.y0.mandelbrotbrowser.settings;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.y0.mandelbrotbrowser.BaseActivity;
import pl.y0.mandelbrotbrowser.R;
import pl.y0.mandelbrotbrowser.tools.MbPopupDialog;

public class AskManager
{
    // delay time in ms
    public static final long DISMISS_ASK_DELAY = 5 * 86400000L;          // 5 days
    public static final long LATER_ASK_DELAY = 14 * 86400000L;        // 14 days

    /**
     * askForUpdate resets this to false as soon as it builds the update popup.
     */
    public static boolean newVersionAvailable = false;

    /**
     * Each answer carries how long to wait before asking again; a zero delay means the furthest
     * possible time.
     */
    private enum Answer
    {
        DISMISS(DISMISS_ASK_DELAY),
        LATER(LATER_ASK_DELAY),
        OK(0),
        NEVER(0);

        private long mDelayTime;

        Answer(long delayTime)
        {
            mDelayTime = delayTime;
        }

        long getTime()
        {
            // Example: LATER answered at time T gives T + 1,209,600,000; OK and NEVER have zero
            // delay and give Long.MAX_VALUE.
            return mDelayTime > 0 ? System.currentTimeMillis() + mDelayTime : Long.MAX_VALUE;
        }
    }

    private enum Type
    {
        UPDATE,
        RATE,
        PREMIUM
    }

    /**
     * Written by every ask method and read later by showDialog for the width and by handleAnswer
     * to choose which stored time to write and what OK does.
     */
    private static Type mType;
    /**
     * Set before a button's answer is handled, so the popup's dismiss callback does not also
     * record DISMISS over the chosen answer.
     */
    private static boolean mPopupButtonClicked;

    /**
     * Tries the market: scheme first and falls back to the web page when no activity handles it;
     * any other failure, including a failed fallback, is swallowed.
     */
    public static void goToPlayStore(Context context)
    {
        final String appPackageName = context.getPackageName();
        try
        {
            try
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            }
            catch(ActivityNotFoundException anfe)
            {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        }
        catch (Exception ignored)
        {
        }
    }

    private static void showDialog(final MbPopupDialog dialog, final BaseActivity activity)
    {
        // The width cap in dp is 480 in landscape, and 320 in portrait or 360 for the premium
        // popup. It is clamped to the screen width and scaled by density; e.g. density 2.0 with a
        // 411 dp screen, portrait rate popup: min(411, 320) × 2 = 640 px.
        int maxWidth = 480;
        if(activity.mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            maxWidth = mType == Type.PREMIUM ? 360 : 320;
        }

        dialog.setContentWidth((int)(activity.mDensity * Math.min(activity.mDpWidth, maxWidth)));
        dialog.cancelDialogSoftInputMode();

        // Showing is posted to this thread's message queue, and isFinishing is checked when the
        // post runs. This way no popup is attached to an activity that began closing meanwhile.
        final Handler h = new Handler();
        h.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(!activity.isFinishing())
                    dialog.showPopup(activity.getWindow().getDecorView().getRootView());
            }
        });
    }

    /**
     * With yes true the next rate time is first set to Long.MAX_VALUE and the first label is kept.
     * With yes false that label is hidden and the second becomes a thank-you line. handleAnswer
     * later overwrites the stored time.
     */
    public static void askForRate(final BaseActivity activity, boolean yes)
    {
        if(yes)
            Settings.nextAskForRateTime = Long.MAX_VALUE;

        // Reset because the static flag may still be true from an earlier popup.
        mPopupButtonClicked = false;
        mType = Type.RATE;

        final MbPopupDialog dialog = new MbPopupDialog(activity, R.layout.ask_for_rate_popup)
        {
            @Override
            protected void onOkButtonClick()
            {
                mPopupButtonClicked = true;
                handleAnswer(Answer.OK, this, activity);
            }

            @Override
            protected void onPopupDismissed()
            {
                super.onPopupDismissed();
                // Only a close without any handled button records DISMISS, which delays the next
                // prompt by five days.
                if(!mPopupButtonClicked)
                    handleAnswer(Answer.DISMISS, this, activity);
            }
        };

        View contentView = dialog.getView();

        if(!yes)
        {
            contentView.findViewById(R.id.labelTextView).setVisibility(View.GONE);
            ((TextView)contentView.findViewById(R.id.labelTextView2)).setText("Thank you for using MandelBrowser!");
        }

        // Tapping the stars counts as OK: it stores Long.MAX_VALUE and opens the store listing.
        contentView.findViewById(R.id.starsPanel).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupButtonClicked = true;
                handleAnswer(Answer.OK, dialog, activity);
            }
        });
        // NEVER stores Long.MAX_VALUE without opening the store; cancel below stores the 14-day
        // LATER delay.
        contentView.findViewById(R.id.neverButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupButtonClicked = true;
                handleAnswer(Answer.NEVER, dialog, activity);
            }
        });
        contentView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupButtonClicked = true;
                handleAnswer(Answer.LATER, dialog, activity);
            }
        });

        showDialog(dialog, activity);
    }

    public static void askForUpdate(final BaseActivity activity)
    {
        newVersionAvailable = false;

        mType = Type.UPDATE;
        // No dismiss override here, so closing the update popup without a button records nothing.
        final MbPopupDialog dialog = new MbPopupDialog(activity, R.layout.ask_for_update_popup)
        {
            @Override
            protected void onOkButtonClick()
            {
                handleAnswer(Answer.OK, this, activity);
            }
        };

        dialog.getView().findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleAnswer(Answer.LATER, dialog, activity);
            }
        });

        showDialog(dialog, activity);
    }

    public static void askForPremiumOnRandomizer(final BaseActivity activity)
    {
        mType = Type.PREMIUM;
        mPopupButtonClicked = false;

        final MbPopupDialog dialog = new MbPopupDialog(activity, R.layout.ask_for_premium_on_randomizer_popup)
        {
            @Override
            protected void onOkButtonClick()
            {
                mPopupButtonClicked = true;
                handleAnswer(Answer.OK, this, activity);
            }

            @Override
            protected void onPopupDismissed()
            {
                super.onPopupDismissed();
                if(!mPopupButtonClicked)
                    handleAnswer(Answer.DISMISS, this, activity);
            }
        };

        final View contentView = dialog.getView();
        TextView premiumDescriptionTextView = (TextView)contentView.findViewById(R.id.labelTextView3);
        premiumDescriptionTextView.setText(PremiumManager.getPremiumDescription());

        // The buy label includes the price only if PremiumManager already has the product details.
        Button okButton = (Button)contentView.findViewById(R.id.okButton);
        okButton.setText(PremiumManager.createBuyButtonLabel(activity.getString(R.string.button_buy_premium)));

        contentView.findViewById(R.id.cancelButton).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mPopupButtonClicked = true;

                // A ticked do-not-show-again box turns the cancel into NEVER (Long.MAX_VALUE);
                // otherwise it is LATER, 14 days.
                CheckBox checkBox = (CheckBox)contentView.findViewById(R.id.doNotShowAgainCheckBox);
                if(checkBox.isChecked())
                    handleAnswer(Answer.NEVER, dialog, activity);
                else
                    handleAnswer(Answer.LATER, dialog, activity);
            }
        });

        showDialog(dialog, activity);
    }

    /**
     * Stores answer.getTime() for the popup kind in mType and then closes the popup. DISMISS is
     * skipped because it only comes from the dismiss callback of a popup that is already closing.
     */
    private static void handleAnswer(Answer answer, MbPopupDialog dialog, BaseActivity activity)
    {
        switch (mType)
        {
            case RATE:
                Settings.setNextAskForRateTime(activity, answer.getTime());
                break;
            case UPDATE:
                Settings.setNextAskForUpdateTime(activity, answer.getTime());
                break;
            case PREMIUM:
                Settings.setNextAskForPremiumTime(activity, answer.getTime());
                break;
        }

        if(answer != Answer.DISMISS)
            dialog.dismiss();

        // OK on rate or update opens the store; OK on premium starts the purchase, which shows a
        // connection message instead while billing is not ready.
        if(answer == Answer.OK)
        {
            switch (mType)
            {
                case RATE:
                case UPDATE:
                    goToPlayStore(activity);
                    break;
                case PREMIUM:
                    PremiumManager.purchasePremium(activity);
                    break;
            }
        }
    }
}
