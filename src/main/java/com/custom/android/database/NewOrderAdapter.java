/*
 * Builds one list row per order line, in one of two display modes picked by multiKus. In the
 * default mode a row shows compact labels for cooking, change and note content, a cyan highlight
 * when selected, and a weight or volume detail. In multiKus mode a row shows larger white text,
 * each change with its own price line, a menu price column and follow-command separators. getView
 * inflates a fresh row on every call and fills it from the Order at that position. Some rows also
 * read their neighbours in orderList to decide whether the quantity is shown.
 * getSelectedItemPosition and resetSelected work on the selected flag kept on each Order.
 */
package com.custom.android.database;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.ordermanager.MyContext;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import java.util.List;

import unnamed.ViewColorHelper;

public class NewOrderAdapter extends ArrayAdapter<Order> {

    /**
     * Used for resource lookups in multiKus mode; it is the same Context that is handed to the
     * superclass.
     */
    private Context context;
    /**
     * Same list handed to the superclass; the neighbour scan in getViewOptimize and both selection
     * helpers index into it directly.
     */
    private List<Order> orderList;
    /**
     * Chooses between the two row layouts in getViewOptimize and the two label rules in the menu
     * helpers.
     */
    private boolean multiKus = false;
    private boolean anal = false;
    /**
     * Only read for follow-command rows in multiKus mode, where true hides both the follow
     * separator and the main line.
     */
    private boolean fromPagamenti = false;

    /**
     * The flags not taken by this overload stay false.
     */
    public NewOrderAdapter(@NonNull Context context, int resource, @NonNull List<Order> objects, boolean pmultiKus) {
        super(context, resource, objects);
        this.context = context;
        this.orderList = objects;
        this.multiKus = pmultiKus;
    }

    public NewOrderAdapter(@NonNull Context context, int resource, @NonNull List<Order> objects, boolean pmultiKus, boolean panal) {
        super(context, resource, objects);
        this.context = context;
        this.orderList = objects;
        this.multiKus = pmultiKus;
        this.anal = panal;
    }

    /**
     * This overload sets all three mode flags.
     */
    public NewOrderAdapter(@NonNull Context context, int resource, @NonNull List<Order> objects, boolean pmultiKus, boolean panal, boolean fromPagamenti) {
        super(context, resource, objects);
        this.context = context;
        this.orderList = objects;
        this.multiKus = pmultiKus;
        this.anal = panal;
		this.fromPagamenti = fromPagamenti;
    }

    /**
     * Builds one line per menu article in section order. When divideChanges is true, each variant
     * of an article adds a line under it, prefixed "--> " or "--> - " when the variant is
     * negative. With divideChanges true the line layout matches getMenuPriceString, so the two
     * texts can sit side by side.
     */
    private String getMenuArtsString(Order order, boolean divideChanges) {
        String menuList = "";
        for (int i = 0; i < order.listMenu.size(); i++) {
            if (order.listMenu.get(i).getListArts().size() > 0) {
                for (int j = 0; j < order.listMenu.get(i).getListArts().size(); j++) {
                    Plu plu = order.listMenu.get(i).getListArts().get(j);
                    menuList += plu.getDescription() + "\n";
                    if (divideChanges) {
                        if (plu.getListaVarianti() != null) {
                            if (!plu.getListaVarianti().isEmpty()) {
                                for (DepartmentChange variante : plu.getListaVarianti()) {
                                    if (variante.negative) {
                                        menuList += "--> - " + variante.getDescription() + "\n";
                                    } else {
                                        menuList += "--> " + variante.getDescription() + "\n";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Drops only the last newline, so an empty final line from a trailing blank entry is still
        // counted once.
        if (menuList.endsWith("\n"))
            menuList = menuList.substring(0, menuList.length() - 1);
        return menuList;
    }

    /**
     * Builds a price column whose lines match getMenuArtsString(order, true). Each article gives
     * exactly one line, and each variant of that article gives one more line, even when it has no
     * price.
     */
    private String getMenuPriceString(Order order) {
        String menuList = "";
        for (int i = 0; i < order.listMenu.size(); i++) {
            if (order.listMenu.get(i).getListArts().size() > 0) {
                for (int j = 0; j < order.listMenu.get(i).getListArts().size(); j++) {
                    Plu plu = order.listMenu.get(i).getListArts().get(j);
                    if (plu.getPriceExtraMenu() > 0) {
                        // The extra menu price is scaled by 0.01 before rounding, so a stored 250
                        // is shown from 2.5. Variant prices below are used without this scaling.
                        menuList += "+ " + Converti.doubleToStringDoubleDecimal(Converti.arrotonda(plu.getPriceExtraMenu() * 0.01));
                    }
                    // Always added, priced or not, so every article keeps its line in step with
                    // the description column.
                    menuList += "\n";
                    if (plu.getListaVarianti() != null) {
                        if (!plu.getListaVarianti().isEmpty()) {
                            for (DepartmentChange variante : plu.getListaVarianti()) {
                                if (variante.negative) {
                                    // A negative variant shows priceNegative when that is
                                    // positive, and otherwise falls back to getPrezzoDaUsare.
                                    if (variante.priceNegative > 0) {
                                        menuList += "- " + Converti.doubleToStringDoubleDecimal(Converti.arrotonda(variante.priceNegative)) + "\n";
                                    } else {
                                        menuList += "- " + Converti.doubleToStringDoubleDecimal(Converti.arrotonda(variante.getPrezzoDaUsare())) + "\n";
                                    }
                                } else {
                                    if (variante.getPrezzoDaUsare() > 0) {
                                        menuList += "+ " + Converti.doubleToStringDoubleDecimal(Converti.arrotonda(variante.getPrezzoDaUsare())) + "\n";
                                    } else {
                                        // A non-negative variant with no positive price still adds
                                        // an empty line, so the columns stay aligned.
                                        menuList += "\n";
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        if (menuList.endsWith("\n"))
            menuList = menuList.substring(0, menuList.length() - 1);
        return menuList;
    }

    /**
     * In multiKus mode any variant on a menu article counts. Otherwise only variants flagged
     * isCooking count. The method returns at the first match.
     */
    private boolean isCottureInMenu(List<MenuSection> listMenu) {
        for (MenuSection sec : listMenu) {
            for (Plu plu : sec.getListArts()) {
                if (multiKus) {
                    // getListaVarianti must not return null here, since isEmpty is called on it
                    // without a null check.
                    if (!plu.getListaVarianti().isEmpty()) {
                        return true;
                    }
                } else {
                    for (DepartmentChange varianti : plu.getListaVarianti()) {
                        if (varianti.isCooking) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * The mirror of isCottureInMenu. In multiKus mode any variant counts, otherwise only a variant
     * whose isCooking is false.
     */
    private boolean isVariantiInMenu(List<MenuSection> listMenu) {
        for (MenuSection sec : listMenu) {
            for (Plu plu : sec.getListArts()) {
                if (!plu.getListaVarianti().isEmpty()) {
                    if (multiKus) {
                        return true;
                    } else {
                        for (DepartmentChange fors : plu.getListaVarianti()) {
                            if (!fors.isCooking) {
                                return true;
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * True when any menu article has a note with at least one non-whitespace character, because
     * isBlank also covers the empty case.
     */
    private boolean isNoteInMenu(List<MenuSection> listMenu) {
        for (MenuSection sec : listMenu) {
            for (Plu plu : sec.getListArts()) {
                if (!plu.getNote().isEmpty() && !plu.getNote().isBlank()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the index of the first Order in orderList marked selected, or -1 when none is.
     */
    public int getSelectedItemPosition() {
        for (int x = 0; x < orderList.size(); x++) {
            if (orderList.get(x).getSelected()) {
                return x;
            }
        }

        return -1;
    }

    /**
     * Holds the views found in the inflated row. getViewOptimize stores it as the row tag but
     * never reads it back.
     */
    public class OrderViewHolder {
        public TextView description;
        public TextView qty;
        public TextView multiplier;
        public TextView hasChangesLabel;
        public TextView hasCookingLabel;
        public TextView hasNotesLabel;
        public TextView details;
        public TextView priceDetails;
        public LinearLayout detailsLayout;
        public LinearLayout layoutMain;
        public View separator;
        public LinearLayout followLayout;

        public TextView getPriceMenuDetails() {
            return priceMenuDetails;
        }

        public void setPriceMenuDetails(TextView priceMenuDetails) {
            this.priceMenuDetails = priceMenuDetails;
        }

        public TextView priceMenuDetails;
        public TextView menuDetails;
        public TextView menuQty;
        public ConstraintLayout menuLayout;
        public TextView price;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOptimize(position, convertView, parent);
    }

    /**
     * Always inflates layout_new_order and never reuses convertView, so every view property set
     * below starts from the layout defaults.
     */
    public View getViewOptimize(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_new_order, parent, false);
        OrderViewHolder orderHolder = new OrderViewHolder();
        orderHolder.description = (TextView) view.findViewById(R.id.textViewPluDescription);
        orderHolder.multiplier = (TextView) view.findViewById(R.id.textViewPluMultiplier);
        orderHolder.hasChangesLabel = (TextView) view.findViewById(R.id.textViewHasChangesLabel);
        orderHolder.hasCookingLabel = (TextView) view.findViewById(R.id.textViewHasCookingLabel);
        orderHolder.hasNotesLabel = (TextView) view.findViewById(R.id.textViewHasNotesLabel);
        orderHolder.details = (TextView) view.findViewById(R.id.textViewPluDetails);
        orderHolder.priceDetails = (TextView) view.findViewById(R.id.priceViewPluDetails);
        orderHolder.qty = (TextView) view.findViewById(R.id.qtyPluDetails);
        orderHolder.detailsLayout = (LinearLayout) view.findViewById(R.id.linearLayoutPluDetails);
        orderHolder.menuDetails = (TextView) view.findViewById(R.id.textViewPluMenuDetails);
        orderHolder.priceMenuDetails = (TextView) view.findViewById(R.id.textViewPriceMenuDetails);

        orderHolder.menuQty = (TextView) view.findViewById(R.id.qtyPluMenuDetails);
        orderHolder.menuLayout = (ConstraintLayout) view.findViewById(R.id.constraintLayoutPluMenuDetails);
        orderHolder.price = (TextView) view.findViewById(R.id.textViewPluPrice);
        orderHolder.layoutMain = (LinearLayout) view.findViewById(R.id.ll_main);
        orderHolder.followLayout = (LinearLayout) view.findViewById(R.id.linearLayoutFollow);
        orderHolder.separator = (View) view.findViewById(R.id.sep);

        view.setTag(orderHolder);
        Order orderData = getItem(position);
        orderHolder.description.setText(orderData.getDescription());
        // A whole multiplier such as 3.0 shows as "3", while 2.5 uses two decimals and shows as
        // "2.50".
        String multiplierFormat = orderData.getMultiplier() % 1 != 0 ? "%.02f" : "%.0f";
        orderHolder.multiplier.setText(String.format(multiplierFormat, orderData.getMultiplier()));

        // All three labels start hidden. The changes loop, the note check and the menu helpers
        // later only switch them on.
        orderHolder.hasChangesLabel.setVisibility(View.GONE);
        orderHolder.hasCookingLabel.setVisibility(View.GONE);
        orderHolder.hasNotesLabel.setVisibility(View.GONE);

        if (!multiKus) {
            String detailString = "-";
            //controllo nel correzioni lista, se presenti righe di tipo COTTURA, faccio vedere il simbolo
            for (int i = 0; i < orderData.ChangesList.size(); i++) {
                // Any isCooking change shows the cooking label, and any other change shows the
                // changes label, so a row can show both.
                if (orderData.ChangesList.get(i).isCooking) {
                    orderHolder.hasCookingLabel.setVisibility(View.VISIBLE);
                } else {
                    //se ci sono da segnalare varianti, lo faccio
                    orderHolder.hasChangesLabel.setVisibility(View.VISIBLE);
                }
            }

            if (orderData.note.isEmpty()) {
                orderHolder.hasNotesLabel.setVisibility(View.GONE);
            } else {
                orderHolder.hasNotesLabel.setVisibility(View.VISIBLE);
            }

            // Only this mode paints the selection cyan; multiKus mode uses a bordered background
            // instead.
            if (orderData.selected) {
                view.setBackgroundColor(Color.CYAN);
            }else{
                view.setBackgroundColor(Color.TRANSPARENT);
            }

            // tipoMisura above zero marks a measured item. A valoreMisura of zero or less leaves
            // the detail text as "-".
            if (orderData.tipoMisura > 0) {
                orderHolder.detailsLayout.setVisibility(View.VISIBLE);
                long misuraVal = orderData.valoreMisura;

                if (misuraVal > 0L) {
                    // valoreMisura is a long, so 250 gives "250 g", 1000 gives "1Kg" and 1500 also
                    // gives "1Kg" because of integer division.
                    Integer lessThank = (misuraVal < 1000) ? -1 : (misuraVal == 1000) ? 0 : 1;
                    detailString = (lessThank < 0) ? misuraVal + " g" : (misuraVal / 1000) + "Kg";
                    // Type 2 swaps grams and kilograms for ml and L with the same threshold, so
                    // 750 gives "750 ml".
                    if (orderData.tipoMisura == 2) {
                        detailString = (lessThank < 0) ? misuraVal + " ml" : (misuraVal / 1000) + "L";
                    }
                }

                orderHolder.details.setText(detailString);
            } else {
                orderHolder.detailsLayout.setVisibility(View.GONE);
            }
        } else {
            // Padding, text size, colour and typeface are set in code because this mode shares the
            // default layout file.
            int margin = ((int) context.getResources().getDimension(R.dimen.kp_margin_5));
            orderHolder.layoutMain.setPadding(0, margin, 0, margin);
            float mediumSize = context.getResources().getDimension(R.dimen.kp_text_24);
            orderHolder.multiplier.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            orderHolder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            orderHolder.price.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            orderHolder.multiplier.setTextColor(Color.WHITE);
            orderHolder.description.setTextColor(Color.WHITE);
            orderHolder.price.setTextColor(Color.WHITE);
            orderHolder.multiplier.setTypeface(Typeface.DEFAULT);
            orderHolder.price.setTypeface(Typeface.DEFAULT);
            orderHolder.description.setTypeface(Typeface.DEFAULT);
            orderHolder.description.setGravity(Gravity.CENTER_VERTICAL);

            // Follow-command rows skip selection styling here, because their look is set by the
            // follow branch further down.
            if (!orderData.getIsFollowCommand()) {
                if (orderData.selected) {
                    view.setPadding(0, margin, 0, margin);
                    view.setBackgroundResource(R.drawable.keepup_borderrounded_order);
                    ViewColorHelper.setTextColor(context, R.color.kp_sdblue, orderHolder.multiplier);
                    ViewColorHelper.setTextColor(context, R.color.kp_sdblue, orderHolder.description);
                    ViewColorHelper.setTextColor(context, R.color.kp_sdblue, orderHolder.price);
                    ViewColorHelper.setTextColor(context, R.color.kp_sdblue, orderHolder.details);
                    ViewColorHelper.setTextColor(context, R.color.kp_sdblue, orderHolder.priceDetails);
                    ViewColorHelper.setTextColor(context, R.color.kp_sdblue, orderHolder.menuDetails);
                    ViewColorHelper.setTextColor(context, R.color.kp_sdblue, orderHolder.priceMenuDetails);
                } else {
                    view.setBackgroundColor(Color.TRANSPARENT);
                    orderHolder.multiplier.setTextColor(Color.WHITE);
                    orderHolder.description.setTextColor(Color.WHITE);
                    orderHolder.price.setTextColor(Color.WHITE);

                    orderHolder.details.setTextColor(Color.WHITE);
                    orderHolder.priceDetails.setTextColor(Color.WHITE);
                    orderHolder.menuDetails.setTextColor(Color.WHITE);
                    orderHolder.priceMenuDetails.setTextColor(Color.WHITE);
                }
            }

            // The details block opens when there is a measure, at least one change, or both. The
            // measure text comes first and the changes are appended below it.
            if (orderData.tipoMisura > 0 || orderData.ChangesList.size() > 0) {
                orderHolder.detailsLayout.setVisibility(View.VISIBLE);

                String detailString = "";
                String priceDetailStringC = "";
                if (orderData.tipoMisura > 0) {
                    // A double here, unlike the default mode, so 1500 gives "1.5Kg" and 250 gives
                    // "250.0 g".
                    double misuraVal = orderData.valoreMisura;

                    if (misuraVal > 0L) {
                        detailString = (misuraVal < 1000) ? misuraVal + " g" : (misuraVal / 1000) + "Kg";
                        if (orderData.tipoMisura == 2) {
                            detailString = (misuraVal < 1000) ? misuraVal + " ml" : (misuraVal / 1000) + "L";
                        }
                        // Wraps the amount with the original unit price, as in "(250.0 g x "
                        // followed by that price and the euro sign.
                        detailString = "(" + detailString + " x " + orderData.getPrezzoOriginale() + " \u20ac)";
                    } else {
                        detailString = "(- x " + orderData.getPrezzoOriginale() + " \u20ac)";
                    }
                }

                if (orderData.ChangesList.size() > 0) {
                    String localVarianti = "";
                    String localPrezziDettaglioVar = "";
                    for (int i = 0; i < orderData.ChangesList.size(); i++) {
                        //controllo se la variante è negativa
                        if (orderData.ChangesList.get(i).negative) {
                            localVarianti += "---> - " + orderData.ChangesList.get(i).getDescription();
                            if (orderData.ChangesList.get(i).priceNegative > 0) {
                                // Change prices are scaled by the row multiplier, so a multiplier
                                // of 2 with a price of 1.5 gives 3 before rounding and formatting.
                                localPrezziDettaglioVar += "-" + Converti.doubleToStringDoubleDecimal(Converti.arrotonda(orderData.multiplier * orderData.ChangesList.get(i).priceNegative));
                            } else {
                                localPrezziDettaglioVar += "-" + Converti.doubleToStringDoubleDecimal(Converti.arrotonda(orderData.multiplier * orderData.ChangesList.get(i).getPrezzoDaUsare()));
                            }
                        } else {
                            localVarianti += "---> " + orderData.ChangesList.get(i).getDescription();
                            localPrezziDettaglioVar += Converti.doubleToStringDoubleDecimal(Converti.arrotonda(orderData.multiplier * orderData.ChangesList.get(i).getPrezzoDaUsare()));
                        }

                        // Newlines go between entries but not after the last one, so the
                        // description lines and the price lines stay in step.
                        if (!localVarianti.equals("") && i < (orderData.ChangesList.size() - 1))
                            localVarianti += "\n";

                        if (i < (orderData.ChangesList.size() - 1))
                            localPrezziDettaglioVar += "\n";
                    }

                    // Separates the measure text from the change lines only when both exist.
                    if (!localVarianti.equals("") && !detailString.equals(""))
                        detailString += "\n";

                    if (!localPrezziDettaglioVar.equals("")) {
                    }

                    detailString += localVarianti;
                    priceDetailStringC += localPrezziDettaglioVar;
                }

                orderHolder.details.setText(detailString);
                orderHolder.details.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
                // The price column is only made visible when at least one change added text to it.
                if (!priceDetailStringC.isEmpty()) {
                    orderHolder.priceDetails.setVisibility(View.VISIBLE);
                    orderHolder.priceDetails.setText(priceDetailStringC);
                    orderHolder.priceDetails.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
                }
                orderHolder.qty.setTextSize(TypedValue.COMPLEX_UNIT_PX, mediumSize);
            } else {
                orderHolder.detailsLayout.setVisibility(View.GONE);
            }

            // In multiKus mode a follow-command row replaces the normal line with a separator, and
            // the quantity and price are never filled in.
            if (orderData.getIsFollowCommand()) {
				if(!fromPagamenti){
					orderHolder.followLayout.setVisibility(View.VISIBLE);

					try {																				
						// A follow counter of zero, or a selected row, gets a white separator; any
						// other counter gets the colour string from MyContext.getColoreSegue.
						if (orderData.getFollowCounter() == 0 || orderData.selected) {
							orderHolder.separator.setBackgroundResource(R.color.kp_white);
						} else {
							// Color.parseColor throws on a string it cannot read; the empty catch
							// then leaves the separator with its layout colour.
							orderHolder.separator.setBackgroundColor(Color.parseColor(MyContext.getColoreSegue(orderData.getFollowCounter())));
						}		
					} catch (Exception ex) {}
                    
                    orderHolder.layoutMain.setVisibility(View.GONE);
                } else {
					// When fromPagamenti is true both parts are hidden, so the row shows neither
					// the separator nor the main line.
					orderHolder.layoutMain.setVisibility(View.GONE);
					orderHolder.followLayout.setVisibility(View.GONE);
				}				
            } else {
                orderHolder.price.setVisibility(View.VISIBLE);
                // The shown subtotal is unit Price times multiplier, so 4.5 with a multiplier of 2
                // shows 9.0 before formatting.
                double subTotale = orderData.Price * orderData.multiplier;
                orderHolder.price.setText(Converti.doubleToStringDoubleDecimal(subTotale));
            }
        }

        // Looks back at most three rows. Counter c counts the rows passed that are neither isBis
        // nor isTris, and the quantity is hidden when the current row is still inside the range of
        // such a row.
        if (multiKus) {
            int c = 0;
            int posizioneOrderia = position - 1;
            boolean finito = false;
            // Stops at the top of the list, after three rows, or once a match has hidden the
            // quantity.
            while (posizioneOrderia >= 0 && posizioneOrderia >= position - 3 && !finito) {
                if (orderList.get(posizioneOrderia).isTris || orderList.get(posizioneOrderia).isBis) {
                    // An isTris row three places above still hides the quantity. For example, a
                    // tris at 5 hides it on rows 6, 7 and 8, while a bis at 5 hides it only on 6
                    // and 7.
                    if (c == 2 && orderList.get(posizioneOrderia).isTris) {
                        orderHolder.multiplier.setVisibility(View.INVISIBLE);
                        finito = true;
                    }
                    if (c < 2) {
                        orderHolder.multiplier.setVisibility(View.INVISIBLE);
                        finito = true;
                    }
                } else {
                    c = c + 1;
                }
                posizioneOrderia = posizioneOrderia - 1;
            }
        } else {
            // In default mode the quantity is hidden for rows flagged isFollowCommand, isGoCommand
            // or getIsScontoMaggiorazione, and shown otherwise.
            if (orderData.isFollowCommand) {
                orderHolder.multiplier.setVisibility(View.INVISIBLE);
            } else if (orderData.isGoCommand) {
                orderHolder.multiplier.setVisibility(View.INVISIBLE);
            } else if (orderData.getIsScontoMaggiorazione()) {
                orderHolder.multiplier.setVisibility(View.INVISIBLE);
            } else {
                orderHolder.multiplier.setVisibility(View.VISIBLE);
            }
        }

        // listMenu is null-checked here, but the helpers it feeds assume each section's article
        // list is non-null.
        if (orderData.listMenu != null && (orderData.listMenu.size() > 0)) {
            orderHolder.menuLayout.setVisibility(View.VISIBLE);
            // Variant lines go into the menu text only in multiKus mode, matching the price column
            // built just below.
            String menuDescriptions = getMenuArtsString(orderData, multiKus);
            orderHolder.menuDetails.setText(menuDescriptions);
            if (multiKus) {
                orderHolder.priceMenuDetails.setVisibility(View.VISIBLE);
                String menuPrices = getMenuPriceString(orderData);
                orderHolder.priceMenuDetails.setText(menuPrices);
            } else {
                // The menu helpers can only turn labels on, so labels already set from the order's
                // own changes and note stay visible.
                if (isVariantiInMenu(orderData.listMenu)) {
                    orderHolder.hasChangesLabel.setVisibility(View.VISIBLE);
                }

                if (isCottureInMenu(orderData.listMenu)) {
                    orderHolder.hasCookingLabel.setVisibility(View.VISIBLE);
                }

                if (isNoteInMenu(orderData.listMenu)) {
                    orderHolder.hasNotesLabel.setVisibility(View.VISIBLE);
                }

                // Default mode has no menu price column.
                orderHolder.priceMenuDetails.setVisibility(View.GONE);
            }
        }

        return view;
    }

    /**
     * Clears the selected flag on every Order. No notifyDataSetChanged is called here, so rows
     * already drawn keep their highlight until the list is redrawn.
     */
    public void resetSelected() {
        for (int x = 0; x < orderList.size(); x++) {
            if (orderList.get(x).getSelected()) {
                orderList.get(x).setSelected(false);
            }
        }
    }
}
