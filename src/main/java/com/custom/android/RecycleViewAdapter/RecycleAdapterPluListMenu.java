/*
 * Lists the articles of one menu section as a grid of coloured buttons, finding the section by id
 * in the sections list shared with the parent RecycleAdapterMenuComposable. Each row shows the
 * description, any extra price, icons for variants, cooking choices and notes, and a border
 * reflecting selection or a mandatory error; the flat layout adds stock and open-table quantities.
 * A click either toggles the article within the section's maximum or, for single-choice sections,
 * clears the section's article selections and the parent's section selection before selecting it.
 * After any click the listener gets the tapped article with its section id, position and section
 * index.
 */
package com.custom.android.RecycleViewAdapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.database.DepartmentChange;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.ordermanager.R;
import com.custom.android.utils.Converti;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RecycleAdapterPluListMenu extends RecyclerView.Adapter<RecycleAdapterPluListMenu.ViewHolder> {


    /**
     * The stock and table views are only touched through setGiacenza and setOnTable, which
     * onBindViewHolder calls only for the flat layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public Button pluButton;
        public TextView textView;
        public TextView extra;
        public ImageView imgBorderRounded;

        //Flat
        public LinearLayout ll_scorta, ll_tavolo;
        public TextView tv_giacenza, tv_quantitaAperta;
        public ImageView iv_sottoScorta, iv_tavolo;
        public ImageView iv_varianti, iv_cotture, iv_note;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imgBorderRounded = (ImageView) itemView.findViewById(R.id.border_rounded);
            textView = itemView.findViewById(R.id.flat_plu_nome);
            pluButton = itemView.findViewById(R.id.flat_plu_button);
            extra = itemView.findViewById(R.id.flat_plu_prezzo);

            //Flat
            ll_scorta = (LinearLayout) itemView.findViewById(R.id.ll_scorta);
            tv_giacenza = (TextView) itemView.findViewById(R.id.flat_plu_giacenza);
            iv_sottoScorta = (ImageView) itemView.findViewById(R.id.plu_sottoscorta);
            ll_tavolo = (LinearLayout) itemView.findViewById(R.id.ll_table_count);
            tv_quantitaAperta = (TextView) itemView.findViewById(R.id.flat_plu_quantita_aperta);
            iv_tavolo = (ImageView) itemView.findViewById(R.id.plu_table);
            iv_varianti = (ImageView) itemView.findViewById(R.id.iv_varianti);
            iv_cotture = (ImageView) itemView.findViewById(R.id.iv_cotture);
            iv_note = (ImageView) itemView.findViewById(R.id.iv_note);
        }

        public void setHasVarianti(boolean value) { iv_varianti.setVisibility(value ? View.VISIBLE : View.GONE); }
        public void setHasCotture(boolean value) { iv_cotture.setVisibility(value ? View.VISIBLE : View.GONE); }
        public void setHasNote(boolean value) { iv_note.setVisibility(value ? View.VISIBLE : View.GONE); }

        public Button getPluButton() {
            return pluButton;
        }
        public ImageView getImgBorderRounded() {
            return imgBorderRounded;
        }

        public TextView getTextView() {
            return textView;
        }

        public TextView getExtra() {
            return extra;
        }

        public void setPluButton(Button pluButton) {
            this.pluButton = pluButton;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        public void setExtra(TextView extra) {
            this.extra = extra;
        }

        public void setImgBorderRounded(ImageView imgBorderRounded) {this.imgBorderRounded = imgBorderRounded;}

        /**
         * Shows the stock box only for positive stock, truncated to at most three decimals, so
         * 2.3456 shows as 2.345 and 5.0 as 5; the under-stock icon appears at or below the
         * threshold, so 3 against 3 shows it. Zero or negative stock hides the whole box.
         */
        public void setGiacenza(double giacenza, double sottoscorta) {
            if (giacenza > 0.0) {
                ll_scorta.setVisibility(View.VISIBLE);
                tv_giacenza.setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("0.###");
                df.setRoundingMode(RoundingMode.DOWN);
                tv_giacenza.setText(df.format(giacenza));
                if (giacenza <= sottoscorta) {
                    iv_sottoScorta.setVisibility(View.VISIBLE);
                } else {
                    iv_sottoScorta.setVisibility(View.GONE);
                }
            } else {
                ll_scorta.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the open quantity only when both it and the minimum are positive, with the same
         * truncating format; otherwise the box is hidden.
         */
        public void setOnTable(double quantitaAperta, double quantityMinimum) {
            if (quantitaAperta > 0.0 && quantityMinimum > 0.0) {
                ll_tavolo.setVisibility(View.VISIBLE);
                tv_quantitaAperta.setVisibility(View.VISIBLE);
                DecimalFormat df = new DecimalFormat("0.###");
                df.setRoundingMode(RoundingMode.DOWN);
                tv_quantitaAperta.setText(df.format(quantitaAperta));
                iv_tavolo.setVisibility(View.VISIBLE);
            } else {
                ll_tavolo.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called after each button click with the article at the clicked position, the section id,
     * that position and the section's index in the list.
     */
    public interface OnClickSelectArt{
        public void onClickSelectedArt(Plu plu, int sectionId , int j , int indexOfSection);
    }
    public Context context;
    public ArrayList<Plu> arts;
    public ArrayList<MenuSection> sections;
    public OnClickSelectArt clickListener;
    /**
     * sectionId is the MenuSection id passed in; sectionIndex is that section's position in
     * sections, set by findSectionIndex.
     */
    public int sectionId;
    public int sectionIndex;
    public boolean readOnly;
    /**
     * Comes from the parent's isMulticassa flag and picks the button layout and whether stock and
     * table indicators are filled.
     */
    public boolean flatLayout;
    public RecycleAdapterMenuComposable parentAdapter;


    public  RecycleAdapterPluListMenu(RecycleAdapterMenuComposable parentAdapter, Context context, ArrayList<MenuSection> sections,
                                     OnClickSelectArt clickListener, int sectionId , boolean readOnly, boolean flat){
        this.parentAdapter = parentAdapter;
        this.context = context;
        this.sections = sections;
        this.clickListener = clickListener;
        this.sectionId = sectionId;
        this.readOnly = readOnly;
        // Must run before arts is read, since arts comes from the section at sectionIndex; if no
        // section has the id, sectionIndex stays 0 and the first section's articles are used, and
        // an empty sections list makes the next line throw.
        findSectionIndex();
        this.arts = sections.get(sectionIndex).getListArts();
        this.flatLayout = flat;
    }

    public final void findSectionIndex() {
        for (int i = 0; i < sections.size(); i++)
            if (sections.get(i).getId() == sectionId) {
                this.sectionIndex = i;
                return;
            }
    }

    /**
     * True when any variant is a cooking choice; a null or empty list gives false. An article with
     * both kinds makes this and hasNonCookingVariants both true.
     */
    public final boolean hasCookingVariants(Plu art) {
        if (art.getListaVarianti() != null) {
            if (!art.getListaVarianti().isEmpty()) {
                for (DepartmentChange change : art.getListaVarianti()) {
                    if (change.getIsCooking())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Orange marks a mandatory error only while the article is unselected; being selected or
     * menu-selected gives the black border, anything else the plain one.
     */
    public void changeBorderColor(Plu plu, @NonNull ViewHolder holder) {
        if(plu.isErroMandatory() && ! plu.isSelected()){
            holder.getImgBorderRounded().setImageResource(R.drawable.keepup_borderrounded_kp_orange);
        }
        else
        {
            if(plu.isSelected() || plu.isMenuSelected()){
                holder.getImgBorderRounded().setImageResource(R.drawable.keepup_borderrounded_kp_black);
            }else{
                holder.getImgBorderRounded().setImageResource(R.drawable.keepup_borderrounded);
            }

        }
    }

    /**
     * Clears the selected articles of every section and returns the section and article index of
     * the last one cleared, or {-1,-1}; with article 2 selected in section 0 and article 0 in
     * section 1, both are cleared and {1,0} comes back.
     */
    public int[]  cleanSelection(){
        // pulisci selezione in tutte le sezioni
        int res[]={-1,-1};
        for (int s=0;s<sections.size();s++){
            int[] sectionRes = cleanSelection(s);
            if (sectionRes[0] >= 0)
                res = sectionRes;
        }
        return res;
    }

    /**
     * Counts selected articles in the list, giving 0 for null.
     */
    public int countSelectedArticles(List<Plu> articles) {
        int count=0;
        if(articles!=null){
            for ( int i=0;i<articles.size();i++) {
                if (articles.get(i).isSelected())
                    count += 1;
            }
        }
        return count;
    }

    /**
     * Counterpart of hasCookingVariants: true when any variant is not a cooking choice.
     */
    public final boolean hasNonCookingVariants(Plu art) {
        if (art.getListaVarianti() != null) {
            if (!art.getListaVarianti().isEmpty()) {
                for (DepartmentChange change : art.getListaVarianti()) {
                    if (!change.getIsCooking())
                        return true;
                }
            }
        }
        return false;
    }

    /**
     * Builds the button background from a colour string, which Color.parseColor rejects with
     * IllegalArgumentException if unparsable. The pressed state halves the alpha with rounding, so
     * an opaque colour with alpha 255 becomes 128.
     */
    public StateListDrawable drawColor(String color){
        int c = Color.parseColor(color);
        int alpha = Math.round(Color.alpha(c) * 0.5f);
        int r = Color.red(c);
        int g = Color.green(c);
        int b = Color.blue(c);

        ColorDrawable colorDrawable = new ColorDrawable(Color.argb(alpha, r, g, b));
        ColorDrawable shapeDrawable = new ColorDrawable(c);

        // Add a selector
        StateListDrawable stateDrawable = new StateListDrawable();
        // The pressed state must be added before the empty state set, because StateListDrawable
        // uses the first matching entry and the empty set matches every state.
        stateDrawable.addState(new int[] { android.R.attr.state_pressed }, colorDrawable);
        stateDrawable.addState(new int[] {}, shapeDrawable);

        return stateDrawable;
    }

    @Override
    public int getItemCount() {
        return arts.size();
    }

    /**
     * Clears every selected article in the given section and returns that index with the last
     * cleared article's position, or {-1,-1}; with articles 1 and 3 selected it clears both and
     * returns position 3.
     */
    public  int[]  cleanSelection(int indexSection){
        int res[]={-1,-1};
        for (int i=0;i<sections.get(indexSection).getListArts().size();i++){
            if(sections.get(indexSection).getListArts().get(i).isSelected()) {
                sections.get(indexSection).getListArts().get(i).setSelected(false);
                res[0]=indexSection;
                res[1]=i;
            }
        }
        return res;
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, @SuppressLint("RecyclerView") int j) {
        final Plu art = arts.get(j);
        final long priceExtraM = art.getPriceExtraMenu();
        final StateListDrawable colorIF = drawColor(art.getColoreLayout());
        holder.getTextView().setText(art.getDescription());
        // The extra price is shown only when positive, with two decimals and the euro sign;
        // String.format uses the default locale, so the decimal separator may be a comma.
        double extraPrice = Converti.longToRelativeDouble(priceExtraM, 2);
        if (priceExtraM > 0) {
            holder.getExtra().setVisibility(View.VISIBLE);
            holder.getExtra().setText(String.format("%.2f €", extraPrice));
        }
        else
            holder.getExtra().setVisibility(View.GONE);
        // A new selector is built per bind because the colour comes from each article.
        holder.getPluButton().setBackground(colorIF);
        if (flatLayout) {
            holder.itemView.findViewById(R.id.flat_plu_comemenu).setVisibility(View.GONE);
        }

        holder.setHasVarianti(hasNonCookingVariants(art));
        holder.setHasCotture(hasCookingVariants(art));
        // The note icon is hidden for a null or empty note and for the literal "negvar".
        holder.setHasNote(art.getNote() == null || art.getNote().isEmpty() || art.getNote().equals("negvar") ? false : true);

        // The maximum is taken when the row is bound and the count at each click, so taps on rows
        // not rebound since still see the other picks. A maximum of 1 or less means single selection.
        int maxSelections = sections.get(this.sectionIndex).getMaxArtSelection();
        holder.getPluButton().setOnClickListener(v -> {
            // The count is taken at click time over this section's articles. With a maximum of 3
            // and two picked, tapping a third selects it; once three are picked, tapping an
            // unselected one only shows the toast, and tapping a selected one removes it.
            int numSelectedArt=countSelectedArticles(arts);
            if (maxSelections > 1) {
                if (numSelectedArt < maxSelections) {
                    if (art.isSelected())
                        art.setSelected(false);
                    else
                        art.setSelected(true);
                } else {
                    if (art.isSelected()) {
                        art.setSelected(false);
                    } else {
                        Toast.makeText(context, R.string.numero_massimo_di_selezioni_raggiunto_deselezionane_uno, Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                //pulisci selezione nella sezione
                int[] indexSelected = this.cleanSelection(this.sectionIndex);
                //pulisci selezione in sezione menu
                int res = this.parentAdapter.cleanSelection();
                // Clearing first makes a tap on the already selected article leave it unselected:
                // if article 2 was selected and 2 is tapped, the cleared index equals the position
                // and nothing is set; tapping 4 instead clears 2 and selects 4.
                if (indexSelected[1] != holder.getAdapterPosition())
                    this.arts.get(holder.getAdapterPosition()).setSelected(true);
               changeBorderColor(art, holder);

                // Redraws the parent header row that lost its selection and the article row that
                // was cleared.
                if (res >= 0)
                    this.parentAdapter.notifyItemChanged(res);
                if (indexSelected[0] >= 0 && indexSelected[1] >= 0)
                    notifyItemChanged(indexSelected[1]);
                notifyItemChanged(holder.getAdapterPosition());
            }

            // Runs in both modes; the notify below rebinds the row, which sets the border again
            // from the updated flags.
            changeBorderColor(art, holder);

            notifyItemChanged(holder.getAdapterPosition());
            // The listener gets the article at the holder's current adapter position rather than
            // the bound index j.
            clickListener.onClickSelectedArt(arts.get(holder.getAdapterPosition()), sectionId, holder.getAdapterPosition(), this.sectionIndex);


        });

        // Sets the border at bind time too, since a recycled holder still shows the previous
        // article's border.
        changeBorderColor(art, holder);

        if (flatLayout) {
            // QuantitaMinima serves both as the under-stock threshold and as the minimum that
            // enables the open-table quantity.
            holder.setGiacenza(art.Giacenza, art.QuantitaMinima);
            holder.setOnTable(art.getQuantitaAperta(), art.QuantitaMinima);
        }

    }

    @NonNull
    @Override
    public RecycleAdapterPluListMenu.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The flat and non-flat rows use different layouts; only flat rows get stock and table
        // values.
        int layout = flatLayout ? R.layout.button_plu_menu_comp : R.layout.a5_button_plu_menu_comp;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        RecycleAdapterPluListMenu.ViewHolder holder = new RecycleAdapterPluListMenu.ViewHolder(view);
        return holder;
    }
}
