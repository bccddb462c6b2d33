/*
 * Dialog for editing the variants (DepartmentChange lists) of the articles in a composable menu
 * Plu, or of an Order. The constructor chosen sets menuMode. The Plu constructor lists only the
 * articles selected in componibiliMap. The Order constructor lists every article of the order's
 * menus or, for an order without menus, edits the order's changes list directly. onCreate fills
 * the spinner with cloned variant lists; choosing an article binds its copy to the list view, and
 * clicking a department change appends a clone to it. onConfirm writes the copies back through
 * applyVariants, while cancel and back only dismiss.
 */
package com.custom.android.ordermanager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;

import com.custom.android.database.Department;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.Order;
import com.custom.android.database.OrderChangeAdapter;
import com.custom.android.database.OrderChangesExtendedAdapter;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantiCottureDialogKom extends Dialog{

    public Spinner menuSpinner;

    /**
     * One spinner entry: the article, its section and article positions (matched against the
     * caller's Position by selectCurrentArticle), and the working copy of its variants that the
     * list view edits and applyVariants writes back.
     */
    public class ArticleVariantItem {
        public Plu plu; // Articolo
        public int menuSectionIndex; // Indice della sezione menu
        public int articleIndex; // Indice dell'articolo nella sezione
        public List<DepartmentChange> variants; // Copia delle varianti

        public ArticleVariantItem(Plu plu, int menuSectionIndex, int articleIndex, List<DepartmentChange> variants) {
            this.plu = plu;
            this.menuSectionIndex = menuSectionIndex;
            this.articleIndex = articleIndex;
            this.variants = variants;
        }

        @Override
        public String toString() {
            // ArrayAdapter labels each spinner row with toString, so the spinner shows the article
            // description.
            return plu.getDescription();
        }
    }

    /**
     * Filled in onCreate only on the menu paths; on the order-without-menu path it stays empty.
     */
    public List<ArticleVariantItem> menuItems = new ArrayList<>();
    //spinner

    public MenuComponibiliDialog.Position selection;
    public Map<Integer, Set<Integer>> componibiliMap;
    /**
     * Whatever list this points to receives the department clicks: the selected article's variant
     * copy on the menu paths, or the order's own changes list otherwise.
     */
    public List<DepartmentChange> orderChanges = new ArrayList();
    public ListView orderChangesView;
    public OrderChangesExtendedAdapter orderChangesAdapter;

    public List<Department> departments = new ArrayList<>();
    public ExpandableListView departmentChangesView;
    public OrderChangeAdapter departmentAdapter;
    public Order order;
    public Plu plu;
    public boolean menuMode;
    public DialogResult resultListener;

    public interface DialogResult{
        void onDialogResult();
    }

    @Override
    public void onBackPressed() {
        dismiss();
    }

    /**
     * Menu mode: selection names the article to preselect, and componibiliMap filters the articles
     * by section and article index.
     */
    public VariantiCottureDialogKom(@NonNull Context context, Plu plu, Map<Integer, Set<Integer>> componibiliMap,
                              MenuComponibiliDialog.Position selection, DialogResult resultListener) {
        super(context);

        this.plu = plu;
        this.componibiliMap = componibiliMap;
        this.selection = selection;
        this.resultListener = resultListener;
        this.menuMode = true;
    }

    /**
     * Order mode: whether a spinner appears depends on hasMenu(order) in onCreate.
     */
    public VariantiCottureDialogKom(@NonNull Context context, Order order, DialogResult resultListener) {
        super(context);

        this.order = order;
        this.resultListener = resultListener;
        this.menuMode = false;
    }

    /**
     * Builds the spinner entries. Each variant is cloned so that edits stay off the Plu until
     * confirm. i and j are positions in menuSections and getListArts. With selectable set, an
     * article is listed only if componibiliMap maps i to a set containing j. For example, {0:{2}}
     * lists only the third article of the first section. A null map gives an empty list. Every
     * element of getListArts must have a non-null variant list.
     */
    public List<ArticleVariantItem> creaListaSpinner(List<MenuSection> menuSections, boolean selectable) {
        List<ArticleVariantItem> lista = new ArrayList<ArticleVariantItem>();

        for (int i = 0; i < menuSections.size(); i++) {
            for (int j = 0; j < menuSections.get(i).getListArts().size(); j++) {
                Plu plu = menuSections.get(i).getListArts().get(j);
                List<DepartmentChange> varianti = plu.getListaVarianti();
                List<DepartmentChange> copiaVarianti = new ArrayList<>();
                for (DepartmentChange variante : varianti) {
                    copiaVarianti.add(variante.Clone());
                }

                if (selectable) {
                    if (this.componibiliMap != null && this.componibiliMap.containsKey(i) && this.componibiliMap.get(i).contains(j))
                        lista.add(new ArticleVariantItem(plu, i, j, copiaVarianti));
                } else {
                    lista.add(new ArticleVariantItem(plu, i, j, copiaVarianti));
                }
            }
        }
        return lista;
    }

    /**
     * Both onCreate and onConfirm branch on this, so an order's menu list must not change between
     * them or confirm would take a different path than the one shown.
     */
    public final boolean hasMenu(Order first) {
        return first.getListMenu() != null && !first.getListMenu().isEmpty();
    }


    /**
     * Follows the same branch as onCreate: when menus were listed, the edited clones are copied
     * onto the articles; otherwise the order receives orderChanges. The listener runs before
     * dismiss.
     */
    public final void onConfirm(View view) {
        if (this.menuMode) {
            applyVariants();
        }else {
            if(this.order != null) {
                if(hasMenu(order))
                    applyVariants();
                else
                    this.order.ChangesList = orderChanges;
            }
        }

        resultListener.onDialogResult();
        dismiss();
    }

    public final void onCancel(View view){
        dismiss();
    }

    public final void onDepartmentClick(View view){
        System.out.println();
    }

    /**
     * Every listed article gets its copy back, including ones never selected, whose copies are
     * unchanged clones of their original variants.
     */
    public final void applyVariants() {
        // Tutti ArticleVariantItem -> Trova articolo corrispondente e -> Applica copia varianti
        for (ArticleVariantItem item : menuItems) {
            item.plu.setListaVarianti(item.variants);
        }
    }

    /**
     * Must run after populateSpinner so the indices match spinner positions; for example, a
     * selection of section 1, article 0 selects the entry built with i=1, j=0.
     */
    public final void selectCurrentArticle() {
        if (this.menuMode) {
            for (ArticleVariantItem item : menuItems) {
                if (this.selection.section == item.menuSectionIndex && this.selection.article == item.articleIndex) {
                    int index = menuItems.indexOf(item);
                    if (index >= 0) {
                        menuSpinner.setSelection(index);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Contenuto principale priore di altro codice
        this.setContentView(R.layout.kom_dialog_varianti);

        this.setCanceledOnTouchOutside(true);

        Window w = this.getWindow();
        if (w != null) {
            // Full-screen window with a transparent background, so only the layout's own views are
            // drawn.
            w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        orderChangesView = findViewById(R.id.listViewOrderChanges);
        departmentChangesView = findViewById(R.id.listViewDepartmentChanges);

        // Ottieni il riferimento allo spinner
        menuSpinner = findViewById(R.id.spinner_menu_selected_articles);

        if (this.menuMode) {
            menuSpinner.setVisibility(View.VISIBLE);
            // Uses componibiliMap filtering (selectable=true), so only the chosen articles of each
            // section appear.
            menuItems = creaListaSpinner(this.plu.getMenuSections(), true);
            populateSpinner(menuSpinner);
            setupSpinnerListener();
            selectCurrentArticle();
        }
        else{
            if(this.order != null){
                if(hasMenu(order)){
                    menuSpinner.setVisibility(View.VISIBLE);
                    // selectable=false lists every article of the order's menus, without
                    // consulting componibiliMap.
                    menuItems = creaListaSpinner(order.listMenu, false);
                    populateSpinner(menuSpinner);
                    setupSpinnerListener();
                }
                else {
                    // A non-null ChangesList is bound itself, so added rows go straight into the
                    // order's list; a null one is replaced by a new list that onConfirm assigns to
                    // the order.
                    this.orderChanges = order.ChangesList != null ? order.ChangesList : new ArrayList<>();
                    orderChangesAdapter = new OrderChangesExtendedAdapter(this.getContext(), R.layout.layout_order_change_extended, orderChanges, false);
                    this.orderChangesView.setAdapter(orderChangesAdapter);
                }

            }
        }

        // Inizializza la lista dipartimenti
        this.departments = DAL.getAllDepartments(true);

        // Rimuovi i dipartimenti che non hanno varianti
        if(departments != null)
            for(int i = departments.size() - 1; i >= 0; --i){
                // Walking from the end keeps removals from shifting entries not yet checked,
                // leaving only departments with at least one change.
                if(departments.get(i).DepartmentChangeList == null || departments.get(i).DepartmentChangeList.size() < 1)
                    departments.remove(i);
            }

        departmentAdapter = new OrderChangeAdapter(this.getContext(), departments, false);
        this.departmentChangesView.setAdapter(departmentAdapter);

        this.departmentChangesView.setOnChildClickListener(new ExpandableListView.OnChildClickListener()
        {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
            {
                //ottieni un elemento di tipo dipartimento variante
                if (orderChangesAdapter == null)
                    return false;
                // In menu mode orderChangesAdapter stays null until the spinner reports a
                // selection, so clicks before that are ignored. Cloning gives each added row its
                // own object and leaves the department's entry unchanged.
                DepartmentChange selectedChange = ((DepartmentChange) departmentAdapter.getChild(groupPosition, childPosition)).Clone();
                //aggiungi il dipartimento variante all'elenco e notifica la modifica
                orderChanges.add(selectedChange);
                orderChangesAdapter.notifyDataSetChanged();
                // Scrolls to the row just appended, which is always the last one.
                orderChangesView.smoothScrollToPosition(orderChanges.size()-1);
                return false;
            }
        });

        // Se dipartimento corrente -> espandi
        if(this.order != null) {
            // Only in order mode: expands the order's department group, and only when the returned
            // position lies between 0 and groupCount-1.
            int activeDepId = departmentAdapter.getGroupPosition(order.getDepartmentId());
            if (activeDepId >= 0 && departmentAdapter.getGroupCount() > 0  && departmentAdapter.getGroupCount() > activeDepId)
                departmentChangesView.expandGroup(activeDepId);
        }

        // Bottoni
        Button button = this.findViewById(R.id.buttonConfirm);
        button.setOnClickListener(this::onConfirm);

        button = this.findViewById(R.id.buttonCancel);
        // Dismisses without calling onConfirm, so the variant copies are not written back.
        button.setOnClickListener( e -> dismiss());

        View textView = this.findViewById(R.id.textViewDepartment);
        textView.setOnClickListener(this::onDepartmentClick);
    }

    public final void populateSpinner(Spinner menuSpinner) {
        ArrayAdapter<ArticleVariantItem> adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.simple_spinner_item, menuItems);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        menuSpinner.setAdapter(adapter);
    }

    public final void setupSpinnerListener() {
        menuSpinner.setOnItemSelectedListener(null);
        menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ArticleVariantItem selectedArticle = (ArticleVariantItem) parent.getItemAtPosition(position);
                // Update orderChanges with the selection variants
                orderChanges = selectedArticle.variants;
                // A fresh adapter is bound on each selection. Because orderChanges now refers to
                // the article's copy, later department clicks edit that copy.
                orderChangesAdapter = new OrderChangesExtendedAdapter(getContext(), R.layout.list_varianti_exp, orderChanges, false);
                orderChangesView.setAdapter(orderChangesAdapter);
                orderChangesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
