/*
 * Builds the list of toolbar tools for the cash screen and binds each one to a RecyclerView cell.
 * createCassaTools creates each tool with its label, white and grey icons, handler method name and
 * optional tag, and adds the payment tools only when the matching preference values are non-zero.
 * getCassaTools then drops tools missing from the current orientation's order array and sorts the
 * rest by that array. getFloatTools and getAvailableToolById both start from getCassaTools. The
 * adapter draws either icon cells or text-only cells; text cells read the highlight state from
 * static fields of CassaEditorActivityEdit. refreshListino swaps the price-list icon to match
 * CassaActivity's current selection.
 */
package com.custom.android.multikus.dao;

import android.content.Context;
import android.content.res.Configuration;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.multikus.CassaActivity;
import com.custom.android.multikus.CassaEditorActivityEdit;
import com.custom.android.multikus.ui.FontFixTextView;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the list it was given rather than a copy, and getItems hands back that same list, so
 * changes to it show on the next bind or notify call.
 */
public class KeepUpToolsAdapter  extends RecyclerView.Adapter<KeepUpToolsAdapter.ViewHolder> {

    public ArrayList<KeepUpTools> items;
    public Context context;
    /**
     * True draws icon cells; false draws text-only cells and turns on the editor highlighting in
     * onBindViewHolder.
     */
    public boolean showImages;

    public static final String placeholderText =null;

    /**
     * Position in this array sets display order in portrait, and sortTools removes any tool whose
     * ID is not listed here.
     */
    public static KeepUpTools.TOOLSID[] portraitTools = {
            KeepUpTools.TOOLSID.CLI, KeepUpTools.TOOLSID.PLU,
            KeepUpTools.TOOLSID.PARK, KeepUpTools.TOOLSID.SC_VAL,
            KeepUpTools.TOOLSID.SC_PERC, KeepUpTools.TOOLSID.VAR,
            KeepUpTools.TOOLSID.SVUO_TAV, KeepUpTools.TOOLSID.RISTAMP,
            KeepUpTools.TOOLSID.LIST, KeepUpTools.TOOLSID.INCR,
            KeepUpTools.TOOLSID.MAGG_PERC, KeepUpTools.TOOLSID.MAGG_VAL,
            KeepUpTools.TOOLSID.COTT, KeepUpTools.TOOLSID.IMPOST,
            KeepUpTools.TOOLSID.OPER, KeepUpTools.TOOLSID.HOME,
            KeepUpTools.TOOLSID.SBT, KeepUpTools.TOOLSID.MIAF1,
            KeepUpTools.TOOLSID.MIAF2,  KeepUpTools.TOOLSID.ANN_POS, KeepUpTools.TOOLSID.CLO_POS,
            KeepUpTools.TOOLSID.CPAY, KeepUpTools.TOOLSID.RIS_POS,KeepUpTools.TOOLSID.POS_DIRECT_PAY
    };

    /**
     * Holds the same 24 IDs as portraitTools in a different order, so rotating the device reorders
     * the tools but never changes which ones survive the filter.
     */
    public static KeepUpTools.TOOLSID[] landscapeTools = {
            KeepUpTools.TOOLSID.CLI, KeepUpTools.TOOLSID.PLU,
            KeepUpTools.TOOLSID.PARK,
            KeepUpTools.TOOLSID.SVUO_TAV, KeepUpTools.TOOLSID.RISTAMP,
            KeepUpTools.TOOLSID.INCR,
            KeepUpTools.TOOLSID.MAGG_PERC, KeepUpTools.TOOLSID.IMPOST,
            KeepUpTools.TOOLSID.OPER, KeepUpTools.TOOLSID.HOME,
            KeepUpTools.TOOLSID.MIAF1, KeepUpTools.TOOLSID.MIAF2,
            KeepUpTools.TOOLSID.SBT, KeepUpTools.TOOLSID.MAGG_VAL,
            KeepUpTools.TOOLSID.LIST,
            KeepUpTools.TOOLSID.VAR,
            KeepUpTools.TOOLSID.SC_VAL, KeepUpTools.TOOLSID.SC_PERC,
            KeepUpTools.TOOLSID.COTT,
            KeepUpTools.TOOLSID.ANN_POS, KeepUpTools.TOOLSID.CLO_POS,
            KeepUpTools.TOOLSID.CPAY, KeepUpTools.TOOLSID.RIS_POS,KeepUpTools.TOOLSID.POS_DIRECT_PAY};

    /**
     * Compared with portraitTools, leaves out PARK, VAR, SVUO_TAV, COTT, OPER and SBT, which
     * leaves 18 IDs.
     */
    public static KeepUpTools.TOOLSID[] compactTools = {
            KeepUpTools.TOOLSID.CLI, KeepUpTools.TOOLSID.PLU,
            KeepUpTools.TOOLSID.SC_VAL, KeepUpTools.TOOLSID.SC_PERC,
            KeepUpTools.TOOLSID.RISTAMP,
            KeepUpTools.TOOLSID.LIST, KeepUpTools.TOOLSID.INCR,
            KeepUpTools.TOOLSID.MAGG_PERC, KeepUpTools.TOOLSID.MAGG_VAL,
            KeepUpTools.TOOLSID.IMPOST,
            KeepUpTools.TOOLSID.HOME,   KeepUpTools.TOOLSID.MIAF1,
            KeepUpTools.TOOLSID.MIAF2,
            KeepUpTools.TOOLSID.ANN_POS, KeepUpTools.TOOLSID.CLO_POS,
            KeepUpTools.TOOLSID.CPAY, KeepUpTools.TOOLSID.RIS_POS,KeepUpTools.TOOLSID.POS_DIRECT_PAY
    };

    /**
     * Compared with portraitTools, leaves out only VAR, SVUO_TAV and COTT, which leaves 21 IDs.
     */
    public static KeepUpTools.TOOLSID[] extendedTools = {
            KeepUpTools.TOOLSID.CLI, KeepUpTools.TOOLSID.PLU,
            KeepUpTools.TOOLSID.SC_VAL, KeepUpTools.TOOLSID.SC_PERC,
            KeepUpTools.TOOLSID.PARK, KeepUpTools.TOOLSID.RISTAMP,
            KeepUpTools.TOOLSID.LIST, KeepUpTools.TOOLSID.INCR,
            KeepUpTools.TOOLSID.MAGG_PERC, KeepUpTools.TOOLSID.MAGG_VAL,
            KeepUpTools.TOOLSID.IMPOST,
            KeepUpTools.TOOLSID.OPER,KeepUpTools.TOOLSID.HOME,KeepUpTools.TOOLSID.SBT,
            KeepUpTools.TOOLSID.MIAF1,KeepUpTools.TOOLSID.MIAF2,
            KeepUpTools.TOOLSID.ANN_POS, KeepUpTools.TOOLSID.CLO_POS,
            KeepUpTools.TOOLSID.CPAY, KeepUpTools.TOOLSID.RIS_POS,KeepUpTools.TOOLSID.POS_DIRECT_PAY
    };

    /**
     * Follows the landscape order from INCR onward but without OPER, and leaves out CLI, PLU,
     * PARK, SVUO_TAV and RISTAMP.
     */
    public static KeepUpTools.TOOLSID[] secondaryTools = {
            KeepUpTools.TOOLSID.INCR, KeepUpTools.TOOLSID.MAGG_PERC,
            KeepUpTools.TOOLSID.IMPOST, KeepUpTools.TOOLSID.HOME,
            KeepUpTools.TOOLSID.MIAF1, KeepUpTools.TOOLSID.MIAF2,
            KeepUpTools.TOOLSID.SBT,

            KeepUpTools.TOOLSID.MAGG_VAL,
            KeepUpTools.TOOLSID.LIST,
            KeepUpTools.TOOLSID.VAR,
            KeepUpTools.TOOLSID.SC_VAL, KeepUpTools.TOOLSID.SC_PERC,
            KeepUpTools.TOOLSID.COTT, KeepUpTools.TOOLSID.ANN_POS,
            KeepUpTools.TOOLSID.CLO_POS,  KeepUpTools.TOOLSID.CPAY,
            KeepUpTools.TOOLSID.RIS_POS,KeepUpTools.TOOLSID.POS_DIRECT_PAY};

    /**
     * Indexed by the selected price list minus one, so selections 1 to 5 map to entries 0 to 4; a
     * selection of 0 or less falls back to entry 0.
     */
    public static int[] listinoGreyIcons = {
            R.drawable.keepup_listino1_grey,
            R.drawable.keepup_listino2_grey,
            R.drawable.keepup_listino3_grey,
            R.drawable.keepup_listino4_grey,
            R.drawable.keepup_listinoa_grey};
    /**
     * Read with the same index as listinoGreyIcons, so both arrays must keep the same length and
     * order.
     */
    public static int[] listinoWhiteIcons = {
            R.drawable.keepup_listino1_white,
            R.drawable.keepup_listino2_white,
            R.drawable.keepup_listino3_white,
            R.drawable.keepup_listino4_white,
            R.drawable.keepup_listinoa_white};

    /**
     * Defaults to icon mode.
     */
    public KeepUpToolsAdapter(Context context, ArrayList<KeepUpTools> items) {
        this.context = context;
        this.items = items;
        this.showImages = true;
    }

    public KeepUpToolsAdapter(Context context, ArrayList<KeepUpTools> items, boolean showImages) {
        this.context = context;
        this.items = items;
        this.showImages = showImages;
    }

    public static KeepUpTools.TOOLSID[] getPortraitTools() {
        return portraitTools;
    }

    public static KeepUpTools.TOOLSID[] getLandscapeTools() {
        return landscapeTools;
    }

    /**
     * Creates fresh tool objects on every call, in creation order and not yet sorted. Each handler
     * is given as a method name string together with the context. SVUO_TAV, RISTAMP, MIAF1 and
     * MIAF2 appear in the order arrays but are not created here, so they never show up in the
     * result. CassaActivity.getInstance() must be available because the price-list tool reads it.
     */
    public static ArrayList<KeepUpTools> createCassaTools(Context context) {
        ArrayList<KeepUpTools> cassaTools = new ArrayList<KeepUpTools>();

        //Clienti
        KeepUpTools.TOOLSID currentToolID = KeepUpTools.TOOLSID.CLI;
        KeepUpTools currentTool = new KeepUpTools(currentToolID, R.string.Clienti, R.drawable.keepup_customers_img, R.drawable.keepup_customers_grey);
        currentTool.setOnClickListener(context, "cambioCliente");
        cassaTools.add(currentTool);

        //PLU
        currentToolID = KeepUpTools.TOOLSID.PLU;
        currentTool = new KeepUpTools(currentToolID, R.string.plu_t, R.drawable.keepup_plu_img, R.drawable.keepup_plu_fn_grey);
        currentTool.setOnClickListener(context, "clickTastierino");
        // PLU and INCR share the clickTastierino handler, and the tag ("ok" here, "+" for INCR) is
        // what tells the two apart.
        currentTool.setTag("ok");
        cassaTools.add(currentTool);

        //SC (valore)
        currentToolID = KeepUpTools.TOOLSID.SC_VAL;
        currentTool = new KeepUpTools(currentToolID, R.string.tastiera_custom_SC, R.drawable.keepup_sc_img, R.drawable.keepup_sc_fn_grey);
        currentTool.setOnClickListener(context, "addAbbuono");
        // The tags "S", "S%", "M%" and "M" go to the view in onBindViewHolder, next to each
        // discount or surcharge handler.
        currentTool.setTag("S");
        cassaTools.add(currentTool);

        //SC (percentuale)
        currentToolID = KeepUpTools.TOOLSID.SC_PERC;
        currentTool = new KeepUpTools(currentToolID, R.string.tastiera_custom_SCP, R.drawable.keepup_scp_img, R.drawable.keepup_scp_fn_grey);
        currentTool.setOnClickListener(context, "addSconto");
        currentTool.setTag("S%");
        cassaTools.add(currentTool);

        //Parcheggia conto
        currentToolID = KeepUpTools.TOOLSID.PARK;
        currentTool = new KeepUpTools(currentToolID, R.string.Parcheggia_conto_t, R.drawable.keepup_park_img, R.drawable.keepup_parcheggia_conto_grey);
        currentTool.setOnClickListener(context, "clickPark");
        cassaTools.add(currentTool);

        //varianti
        currentToolID = KeepUpTools.TOOLSID.VAR;
        currentTool = new KeepUpTools(currentToolID, R.string.varianti, R.drawable.keepup_varianti_img, R.drawable.keepup_variazioni_grey);
        currentTool.setOnClickListener(context, "goVarianti");
        cassaTools.add(currentTool);

        //Listino
        currentToolID = KeepUpTools.TOOLSID.LIST;
        // Example: a selected price list of 3 gives index 2 and the listino3 icons, while a
        // selection of 0 keeps index 0 and the listino1 icons.
        int listinoImageIndex = 0;
        if (CassaActivity.getInstance().getListinoSelected() > 0)
            listinoImageIndex = CassaActivity.getInstance().getListinoSelected() - 1;
        currentTool = new KeepUpTools(currentToolID, R.string.Listino,
                listinoWhiteIcons[listinoImageIndex], listinoGreyIcons[listinoImageIndex]);
        currentTool.setOnClickListener(context, "scegliListinoNew");
        cassaTools.add(currentTool);

        //Incremento
        currentToolID = KeepUpTools.TOOLSID.INCR;
        currentTool = new KeepUpTools(currentToolID, R.string.add_qnt_tastierino_fn, R.drawable.keepup_more_img, R.drawable.keepup_more_grey);
        currentTool.setOnClickListener(context, "clickTastierino");
        currentTool.setTag("+");
        cassaTools.add(currentTool);

        //Maggiorazione %
        currentToolID = KeepUpTools.TOOLSID.MAGG_PERC;
        currentTool = new KeepUpTools(currentToolID, R.string.magg_perc, R.drawable.keepup_maggperc_img, R.drawable.keepup_maggiorazione_perc_grey);
        currentTool.setOnClickListener(context, "addMaggiorazionePerc");
        currentTool.setTag("M%");
        cassaTools.add(currentTool);

        //Maggiorazione valore
        currentToolID = KeepUpTools.TOOLSID.MAGG_VAL;
        currentTool = new KeepUpTools(currentToolID, R.string.magg_val, R.drawable.keepup_magg_img, R.drawable.keepup_maggiorazione_valore_grey);
        currentTool.setOnClickListener(context, "addMaggiorazione");
        currentTool.setTag("M");
        cassaTools.add(currentTool);

        //Cucina
        currentToolID = KeepUpTools.TOOLSID.COTT;
        currentTool = new KeepUpTools(currentToolID, R.string.cucina, R.drawable.keepup_cott_img, R.drawable.keepup_cotture_grey);
        currentTool.setOnClickListener(context, "goIstrCucina");
        cassaTools.add(currentTool);

        //Impostazioni
        currentToolID = KeepUpTools.TOOLSID.IMPOST;
        currentTool = new KeepUpTools(currentToolID, R.string.config_ing, R.drawable.keepup_settings_img, R.drawable.keepup_impostazioni_fn_grey);
        currentTool.setOnClickListener(context, "apriConfig");
        cassaTools.add(currentTool);

        //Operatore
        currentToolID = KeepUpTools.TOOLSID.OPER;
        currentTool = new KeepUpTools(currentToolID, R.string.Operatore, R.drawable.keepup_selez_operatore_img, R.drawable.keepup_selezione_operatore_grey);
        currentTool.setOnClickListener(context, "goLogOut");
        cassaTools.add(currentTool);

        //Home
        currentToolID = KeepUpTools.TOOLSID.HOME;
        currentTool = new KeepUpTools(currentToolID, R.string.home, R.drawable.keepup_home_img, R.drawable.keepup_home_fn_grey);
        currentTool.setOnClickListener(context, "goHome");
        cassaTools.add(currentTool);

        //Sub-totale
        currentToolID = KeepUpTools.TOOLSID.SBT;
        currentTool = new KeepUpTools(currentToolID, R.string.sub_totale, R.drawable.keepup_subtot_img, R.drawable.keepup_subtotale_grey);
        currentTool.setOnClickListener(context, "clickSubtotale");
        cassaTools.add(currentTool);




        //region module Custom Pay and External Payments
        if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") !=0
                || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") != 0 || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") != 0
                || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") != 0) {

            // POS close and void-last-transaction are added when any of the four payment
            // preferences is non-zero, which is the union of the two conditions below.
            currentToolID = KeepUpTools.TOOLSID.CLO_POS;
            currentTool = new KeepUpTools(currentToolID, R.string.chiusura_pos, R.drawable.keepup_chiusura_pos_white, R.drawable.keepup_chiusura_pos_grey);
            currentTool.setOnClickListener(context, "chiusuraSessionePosConnector");
            cassaTools.add(currentTool);

            currentToolID = KeepUpTools.TOOLSID.ANN_POS;
            currentTool = new KeepUpTools(currentToolID, R.string.annullo_last_transaction, R.drawable.keepup_trash_pos_white, R.drawable.keepup_trash_pos_grey);
            currentTool.setOnClickListener(context, "annulloLastTransactionPosConnector");
            cassaTools.add(currentTool);
        }

        // Example: with only EXTERNAL_PAYMENT_NEXI_A2A set, the list gains CLO_POS, ANN_POS,
        // POS_DIRECT_PAY and RIS_POS but not CPAY.
        if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") !=0) {
            //Custom Pay
            currentToolID = KeepUpTools.TOOLSID.CPAY;
            currentTool = new KeepUpTools(currentToolID, R.string.custom_pay, R.drawable.keepup_custom_pay_white, R.drawable.keepup_custom_pay_grey);
            currentTool.setOnClickListener(context, "engagePOSDeviceView");
            cassaTools.add(currentTool);
        }

        // Any one of the three external-terminal preferences turns on both direct POS payment and
        // reprint of the last POS transaction.
        if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") != 0 || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") != 0
                || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") != 0) {

            //Direct Pay
            currentToolID = KeepUpTools.TOOLSID.POS_DIRECT_PAY;
            currentTool = new KeepUpTools(currentToolID, R.string.pos_payment, R.drawable.pos_esterno_white, R.drawable.pos_esterno);
            currentTool.setOnClickListener(context, "engagePOSDeviceViewDirectPay");
            cassaTools.add(currentTool);

            //Ristampa Pos
            currentToolID = KeepUpTools.TOOLSID.RIS_POS;
            currentTool = new KeepUpTools(currentToolID, R.string.ristampa_pos, R.drawable.keepup_ristampa_pos_white, R.drawable.keepup_ristampa_pos_grey);
            currentTool.setOnClickListener(context, "ristampaLastTransactionPosConnector");
            cassaTools.add(currentTool);

        }


        //endregion

        return cassaTools;
    }

    /**
     * Builds a new sorted list and returns the first tool whose ID matches. If the ID was never
     * created or was filtered out, it returns element 0 instead. CLI is always created and comes
     * first in both order arrays, so the list is never empty and the fallback is always CLI.
     */
    public static KeepUpTools getAvailableToolById(KeepUpTools.TOOLSID toolID, Context context){
        ArrayList<KeepUpTools> tools = getCassaTools(context);
        KeepUpTools tool = tools.get(0);
        for(KeepUpTools t : tools)
        {
            if (t.getIndex()==toolID)
            {
                tool=t;
                break;
            }
        }

        return tool;
    }

    /**
     * Create, then filter and sort, against the orientation at the moment of the call. Each call
     * returns new objects, so the result does not share state with earlier results.
     */
    public static ArrayList<KeepUpTools> getCassaTools(Context context) {
        ArrayList<KeepUpTools> cassaTools = null;

        cassaTools = createCassaTools(context);
        KeepUpToolsAdapter.sortTools(context, cassaTools);

        return cassaTools;
    }

    /**
     * Rebinds every tool's click to the "selectTool" handler, passing the tool's own ID, for use
     * as a picker rather than to run the tool's action.
     */
    public static ArrayList<KeepUpTools> getFloatTools(Context context) {
        ArrayList<KeepUpTools> floatTools = getCassaTools(context);
        for(KeepUpTools tool : floatTools)
        {
            tool.setOnClickListener(context, "selectTool", tool.getIndex());
        }

        return floatTools;
    }

    /**
     * Arrays.asList returns a fixed-size view backed by the static array, so calling set on the
     * result writes into portraitTools or landscapeTools.
     */
    public static List<KeepUpTools.TOOLSID> getToolsEnums(Context context) {
        List<KeepUpTools.TOOLSID> tools = Arrays.asList(portraitTools);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            tools = Arrays.asList(landscapeTools);
        }

        return tools;
    }

    /**
     * Works in place and does two passes: it first removes tools whose ID is not in the
     * orientation's order array, then sorts by each ID's index in that array.
     */
    public static void sortTools(Context context, ArrayList<KeepUpTools> tools) {
        List<KeepUpTools.TOOLSID> orderedTools = Arrays.asList(portraitTools);
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            orderedTools = Arrays.asList(landscapeTools);
        }

        for (int i = 0; i < tools.size(); i++) {
            if (orderedTools.indexOf(tools.get(i).getIndex()) < 0) {
                tools.remove(tools.get(i));

                // Removing shifts the next element into slot i. Example: with [A, B, C] and B
                // unlisted, B is removed at i=1, C moves to slot 1, and i-- makes the loop test
                // slot 1 again instead of skipping C.
                i--; // check again
            }
        }
        // Every element is already in the order array after filtering, so indexOf never returns -1
        // here. Tools with equal IDs compare as 0, and Collections.sort is stable, so they keep
        // their relative order.
        Collections.sort(tools,
                new Comparator<KeepUpTools>() {
                    @Override
                    public int compare(final KeepUpTools object1, final KeepUpTools object2) {
                        // The order list is rebuilt on every comparison from the current
                        // orientation, so it matches the list used for filtering unless the
                        // orientation changes mid-sort.
                        List<KeepUpTools.TOOLSID> orderedTools = Arrays.asList(getPortraitTools());
                        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            orderedTools = Arrays.asList(landscapeTools);
                        }
                        int obj1Pos = orderedTools.indexOf(object1.getIndex());
                        int obj2Pos = orderedTools.indexOf(object2.getIndex());
                        if (obj1Pos == obj2Pos) {
                            return 0;
                        }
                        // Sorts ascending by position in the order array. Example in portrait:
                        // PARK at 2 sorts before SC_VAL at 3.
                        return (obj1Pos > obj2Pos) ? 1 : -1;
                    }
                }
        );
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public ArrayList<KeepUpTools> getItems() {
        return items;
    }

    /**
     * Updates only the first LIST tool, then calls notifyItemChanged for just that position, so
     * only that cell is redrawn. If the list has no LIST tool, nothing happens.
     */
    public void refreshListino() {
        for (int i = 0; i < items.size(); i++) {
            KeepUpTools tool = items.get(i);
            if (tool.getIndex() == KeepUpTools.TOOLSID.LIST) {
                int listinoImageIndex = 0;
                if (CassaActivity.getInstance().getListinoSelected() > 0)
                    listinoImageIndex = CassaActivity.getInstance().getListinoSelected() - 1;

                tool.setImage(listinoWhiteIcons[listinoImageIndex], listinoGreyIcons[listinoImageIndex]);
                this.notifyItemChanged(i);
                break;
            }
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        KeepUpTools item = items.get(position);
        // Text mode only. positionOldTool indexes into selectedToolID to find the editor's current
        // tool; that tool's cell gets kp_sdgrey and every other cell kp_33grey. The backgrounds
        // are reset on each bind, so recycled cells do not keep an old highlight.
        if (showImages == false && CassaEditorActivityEdit.selectedToolID != null && CassaEditorActivityEdit.positionOldTool != -1) {

            KeepUpTools.TOOLSID currentToolId = CassaEditorActivityEdit.selectedToolID.get(CassaEditorActivityEdit.positionOldTool);

            int backgroundColor = R.color.kp_33grey;
            if(CassaEditorActivityEdit.selectedToolID.contains(item.getIndex()) == true && currentToolId == item.getIndex())
                backgroundColor = R.color.kp_sdgrey;

            holder.getMainContent().setBackgroundColor(context.getResources().getColor(backgroundColor));
        }

        // Text mode hides the icon, the floating container and the font text and leaves only a
        // left-aligned label. In landscape it also pads the content by 10 px on each side and
        // stretches the outer layout to full width.
        if (showImages == false) {
            holder.getTextView().setGravity(Gravity.LEFT);
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                holder.getMainContent().setPadding(10, 10, 10, 10);
                holder.getFirstMainContent().setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            }
            holder.getTextView().setTextAppearance(R.style.keepup_text_tools_hori_white);
            holder.getContentItem().setVisibility(View.GONE);
            holder.getImageView().setVisibility(View.GONE);
            holder.getFontFixTextView().setVisibility(View.GONE);
            holder.getTextView().setText(item.getDescription());

            holder.getTextView().setText(item.getDescription());
            holder.getTextView().setTag(item.getTag());
            // In this mode the item's visibility and click handlers go on the label, because the
            // label is the only part still shown.
            holder.getTextView().setVisibility(item.getVisibility());
            holder.getTextView().setOnClickListener(item.getOnClickListener());
            holder.getTextView().setOnLongClickListener(item.getOnLongClickListener());
        } else {
            // A value of 0 from getImage means the tool has no icon. INVISIBLE rather than GONE
            // keeps the icon's space, so cells stay aligned.
            if (item.getImage(context) != 0) {
                holder.getImageView().setVisibility(View.VISIBLE);
                holder.getImageView().setOnClickListener(item.getOnClickListener());
                holder.getImageView().setImageResource(item.getImage(context));
                holder.getImageView().setTag(item.getTag());
                holder.getImageView().setOnLongClickListener(item.getOnLongClickListener());
            } else {
                holder.getImageView().setVisibility(View.INVISIBLE);
            }

            holder.getTextView().setText(item.getDescription());
            // In icon mode the item's visibility applies to the whole content layout, not just the
            // label.
            holder.getMainContent().setVisibility(item.getVisibility());
            // Font text is shown only when it is non-empty. It takes the tag and click handlers
            // only when there is no icon, so an icon-less tool can still be tapped through its
            // text.
            if (item.getFontFixText() != null && !item.getFontFixText().isEmpty()) {
                holder.getFontFixTextView().setVisibility(View.VISIBLE);
                holder.getFontFixTextView().setText(item.getFontFixText());
                if (item.getImage(context) == 0) {
                    holder.getFontFixTextView().setTag(item.getTag());
                    holder.getFontFixTextView().setOnClickListener(item.getOnClickListener());
                    holder.getFontFixTextView().setOnLongClickListener(item.getOnLongClickListener());
                }
            } else {
                holder.getFontFixTextView().setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public KeepUpToolsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        // attachToRoot is false because RecyclerView adds the cell to the parent itself; the
        // parent is still passed so the layout parameters resolve against it.
        View view = LayoutInflater.from(this.context).inflate(R.layout.keepup_tool_item, parent, false);
        return new KeepUpToolsAdapter.ViewHolder(view);
    }

    /**
     * Looks up each child view once per inflated cell, so onBindViewHolder can reuse the
     * references when cells are recycled.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View v) {
            super(v);
            this.firstMainContent = (LinearLayout) v.findViewById(R.id.global_ll_kp_tools_item);
            this.mainContent = (LinearLayout) v.findViewById(R.id.ll_kp_tools_item);
            this.imageView = (ImageView) v.findViewById(R.id.iv_kp_tools_item);
            this.textView = (TextView) v.findViewById(R.id.tv_kp_tools_item);
            this.fontFixTextView = (FontFixTextView) v.findViewById(R.id.fftv_kp_tools_item);
            this.contentItem = (RelativeLayout)v.findViewById(R.id.img_btn_floating_tool);
            this.textViewNotify = (TextView) v.findViewById(R.id.tv_kp_tools_notify);
        }

        public RelativeLayout findViewById(int img_btn_floating_tool) {
            return null;
        }

        public LinearLayout firstMainContent;
        public LinearLayout mainContent;
        public ImageView imageView;
        public TextView textView;
        public FontFixTextView fontFixTextView;
        public RelativeLayout contentItem;
        public TextView textViewNotify;

        public RelativeLayout getContentItem() {
            return contentItem;
        }

        public LinearLayout getFirstMainContent() {
            return firstMainContent;
        }

        public FontFixTextView getFontFixTextView() {
            return fontFixTextView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public LinearLayout getMainContent() {
            return mainContent;
        }

        public TextView getTextView() {
            return textView;
        }

        public TextView getTextViewNotify() {
            return textViewNotify;
        }
    }
}
