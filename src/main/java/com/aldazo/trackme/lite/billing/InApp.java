/*
 * Wraps an IabHelper billing connection for a single pro-upgrade product, all held in static
 * state. init builds the key through Utils.desencriptaValor, registers the SKU from resources and
 * starts setup. Once setup succeeds, an inventory query records in App.DB() and Definicoes whether
 * the pro item is owned, and a second query then fetches product details and prices. iniciaCompra
 * launches the purchase at once if details are cached; otherwise it fetches them first and then
 * continues. Results reach the caller through OnInAppListener, and activityResult is where the
 * purchase activity's result is handed to the helper.
 */
package com.aldazo.trackme.lite.billing;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;

import com.aldazo.trackme.lite.R;
import com.aldazo.trackme.lite.classes.App;
import com.aldazo.trackme.lite.utils.Definicoes;
import com.aldazo.trackme.lite.utils.PopUp;
import com.aldazo.trackme.lite.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class InApp {

    public static final String IN_APP_GO_PRO = "in_app_go_pro";
    /**
     * Request code passed to launchPurchaseFlow for the purchase activity.
     */
    public static final int IN_APP_BILLING_CODE = 159753;

    /**
     * Shared by every method here and null until init runs; iniciaCompra and finalizaCompra use it
     * directly, so init must run first.
     */
    static IabHelper mHelper;
    private static String GP_B64 = "";
    public static List<String> IN_APP_SKUS = new ArrayList<String>();
    /**
     * Cached details in IN_APP_SKUS order. This stays null until a details query succeeds, and
     * iniciaCompra uses it being non-empty to skip refetching.
     */
    public static ArrayList<SkuDetails> IN_APP_PRODUCTS = null;

    public static void init() {
        //CRIA KEY
        GP_B64 = Utils.desencriptaValor(App.getMyString(R.string.in_app_key));

        //ADICIONA AS SKUS
        IN_APP_SKUS.add(App.getMyString(R.string.in_app_go_pro));

        setUpInApp(App.getContext());
    }

    /**
     * Seeds "nao" when nothing is stored, so this returns true only when setHasInApp has stored
     * "sim".
     */
    public static boolean hasInAppGoPro() {
        String r = App.DB().getValue(IN_APP_GO_PRO);
        if (Utils.isEmptyDB(r)) {
            r = "nao";
            App.DB().insertValue(r, IN_APP_GO_PRO);
        }
        return r.equals("sim");
    }

    /**
     * Stores "sim" or "nao" under the given key, the two values hasInAppGoPro understands.
     */
    static void setHasInApp(String inapp, boolean hasdata) {
        App.DB().insertValue(hasdata ? "sim" : "nao", inapp);
    }

    private static void setUpInApp(final Context ctx) {
        /* O mHelper e usado para criar a ligacao para a api do google play
        */
        mHelper = new IabHelper(ctx, GP_B64);
        mHelper.enableDebugLogging(true);
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                // On setup failure only a log line is written. The stored pro flag keeps its
                // previous value and details are never fetched, so IN_APP_PRODUCTS stays null.
                if (!result.isSuccess()) {
                    Log.e("InApp", "Problem setting up In-app Billing: " + result);
                    return;
                } else {
                    Log.e("InApp", "Sucesso");

                    mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // If inventory is null or any call throws, the empty catch skips the
                            // whole update and the stored state is untouched.
                            try {

                                boolean hasGoPro = false;
                                for (String skus : IN_APP_SKUS) {
                                    if (inventory.hasPurchase(skus)) {
                                        if (skus.equals(App.getMyString(R.string.in_app_go_pro))) {
                                            setHasInApp(IN_APP_GO_PRO, true);
                                            Definicoes.setIsPro(true);
                                            hasGoPro = true;
                                        }
                                    }
                                }

                                // With no owned pro SKU, the flag is set to false in both the
                                // database and Definicoes, so the stored state follows the latest
                                // successful inventory.
                                if (!hasGoPro) {
                                    setHasInApp(IN_APP_GO_PRO, false);
                                    Definicoes.setIsPro(false);
                                }

                            } catch (Exception erro) {
                            }

                            try {
                                // The helper runs one async operation at a time, so it is flagged
                                // as finished before the next query starts.
                                mHelper.flagEndAsync();
                            } catch (Exception erro) {
                            }

                            obtemDetalhesInApp();
                        }
                    });
                }
            }
        });
    }

    public static void unbindHelper() {
        if (mHelper != null)
            mHelper.dispose();
        mHelper = null;
    }

    static void obtemDetalhesInApp() {
        obtemDetalhesInApp(false, null, null, false);
    }

    /**
     * Fetches SKU details and, when iniciaCompra is true, goes on to the purchase. mActivity and
     * sku are only used in that case.
     */
    private static void obtemDetalhesInApp(final boolean iniciaCompra, final OnInAppListener mActivity, final String sku, final boolean fazPergunta) {
        try {
            mHelper.flagEndAsync();
        } catch (Exception e) {
        }

        mHelper.queryInventoryAsync(true, IN_APP_SKUS, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                try {
                    mHelper.flagEndAsync();
                } catch (Exception e) {
                }

                if (result.isFailure()) {
                    if (iniciaCompra) {
                        // Only a purchase attempt shows an error; the startup call fails silently.
                        PopUp.showAlertDialog1Botao(mActivity.getContext(), R.string.erro_in_app_nao_disponivel, R.string.ok, null);
                    }
                } else {
                    // Rebuilt on each success, with one entry per SKU in the same order.
                    IN_APP_PRODUCTS = new ArrayList<SkuDetails>();
                    for (int i = 0; i < IN_APP_SKUS.size(); i++) {
                        IN_APP_PRODUCTS.add(inv.getSkuDetails(IN_APP_SKUS.get(i)));
                        // Every SKU's price is written under the same key built from
                        // IN_APP_GO_PRO, so with the single SKU the stored value is the pro price.
                        App.DB().insertValue(IN_APP_PRODUCTS.get(i).getPrice(), "InApp" + IN_APP_GO_PRO + "Preco");
                    }

                    // Re-enters iniciaCompra, which now finds the cached list and goes straight to
                    // finalizaCompra.
                    if (iniciaCompra)
                        iniciaCompra(mActivity, sku, fazPergunta);
                }
            }
        });
    }

    public static boolean activityResult(int requestCode, int resultCode, Intent data) {
        // Returns false when there is no helper; otherwise returns true when the helper handled
        // the result.
        return !(mHelper == null) && mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    public static void iniciaCompra(final OnInAppListener act, final String SKU_AD, final boolean fazPergunta) {
        // Both branches lead to finalizaCompra: directly when details are cached, or after
        // obtemDetalhesInApp succeeds.
        if (mHelper != null && IN_APP_PRODUCTS != null && IN_APP_PRODUCTS.size() != 0)
            finalizaCompra(act, SKU_AD);
        else
            obtemDetalhesInApp(true, act, SKU_AD, fazPergunta);
    }

    public static void finalizaCompra(final OnInAppListener act, final String SKU_AD) {
        try {
            mHelper.flagEndAsync();
        } catch (Exception erro) {
        }
        try {
            // Starts the purchase from act's activity using IN_APP_BILLING_CODE; the trailing
            // empty string is the developer payload argument.
            mHelper.launchPurchaseFlow(act.getActivity(), SKU_AD, IN_APP_BILLING_CODE, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase info) {
                    try {
                        mHelper.flagEndAsync();
                    } catch (Exception e) {
                    }

                    // On failure, the pro flag is cleared and onInAppComplete(false) fires only
                    // when the user taps the alert's button.
                    if (result.isFailure()) {
                        Log.d("InApp", "Error purchasing: " + result);

                        PopUp.showAlertDialog1Botao(act.getContext(), R.string.in_app_compra_cancelada, R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setHasInApp(InApp.IN_APP_GO_PRO, false);
                                act.onInAppComplete(false);
                            }
                        });
                        return;
                    } else if (info.getSku().equals(SKU_AD)) {
                        Definicoes.setIsPro(true);
                        setHasInApp(InApp.IN_APP_GO_PRO, true);
                        act.onInAppComplete(true);
                    }
                }
            }, "");
        } catch (Exception erro) {
            erro.printStackTrace();
        }
    }
}
