/*
 * Checks MantisWrapper's app store object against the billing service that Start.device binds. It
 * covers whether the store gets enabled, what a catalog query hands the engine, and that unpaid or
 * unverified purchases record nothing. The service answers from its own state, which these tests
 * set with addItem and setPaid.
 */
package com.tellenia.PurePoolPaid;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.android.vending.billing.PlayStoreBillingService;
import com.tellenia.Mantis.AppStore;
import com.tellenia.Mantis.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleStoreTest {
  @Test
  public void setupEnablesTheStoreOnlyWhereTheBillingServiceIs() throws Exception {
    Start.device();
    Start.launch(null);
    assertTrue(Start.engine().contains("setStoreEnabled true"));

    ShadowLog.clear();
    // With the billing intent's resolve info removed, the bind has nothing to resolve, so the next
    // launch reports the store disabled.
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
        .removeResolveInfosForIntent(Start.billingIntent(), "com.android.vending");
    Start.launch(null);
    assertTrue(Start.engine().contains("setStoreEnabled false"));
  }

  @Test
  public void catalogQueryHandsEachItemAndTheCountToTheEngine() throws Exception {
    PlayStoreBillingService playStore = Start.device();
    playStore.addItem("YOUR_PRODUCT_ID_1", "Table", "A table", "$1.99");
    playStore.addItem("YOUR_PRODUCT_ID_2", "Cue", "A cue", "$0.99");
    // The service knows this item but the game does not request it, so it gets no
    // refreshItemFromStore and is left out of the count of 2.
    playStore.addItem("SOLD_ELSEWHERE", "Other", "Not this game's", "$5.00");
    AppStore store = Start.field(Start.launch(null).get(), "m_appStore");
    ShadowLog.clear();

    store.queryAppStore();
    assertEquals(asList("refreshItemFromStore YOUR_PRODUCT_ID_1 Table A table $1.99",
        "refreshItemFromStore YOUR_PRODUCT_ID_2 Cue A cue $0.99", "onCatalogReceived 2"), Start.engine());
  }

  @Test
  public void unpaidOrUnverifiedPurchasesRecordNothing() throws Exception {
    PlayStoreBillingService playStore = Start.device();
    MantisWrapper activity = Start.launch(null).get();
    AppStore store = Start.field(activity, "m_appStore");
    ShadowLog.clear();

    // While unpaid, the service answers the buy request with response code 1, so no purchase
    // screen is started for this first call.
    store.pendingPurchase("YOUR_PRODUCT_ID_1");
    playStore.setPaid(true);
    store.pendingPurchase("YOUR_PRODUCT_ID_1");
    assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
    // The returned purchase carries an empty signature, so the helper logs a verification failure
    // and nothing reaches the engine or the "google" preferences.
    shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, playStore.getPurchaseResult());

    assertTrue(ShadowLog.getLogsForTag("Mantis-GoogleStore").stream()
        .anyMatch(l -> l.msg.contains("(response: " + IabHelper.IABHELPER_VERIFICATION_FAILED + ")")));
    assertEquals(asList(), Start.engine());
    assertTrue(activity.getSharedPreferences("google", 0).getAll().isEmpty());
  }
}
