/*
 * Lets the user edit either the variants or the cooking options (chosen by showVariants) of one
 * order line, or of the articles of a menu Plu. onCreate loads the departments and keeps only
 * those of the current mode. It then splits the target's changes into cloned lists:
 * selectedChanges for the mode being edited and otherChanges for the rest. Child clicks in the
 * department tree append clones to selectedChanges, and with a menu a spinner switches those two
 * fields to the chosen article's own lists. OK writes the merged lists back to the order or to
 * each Plu, cancel drops them, and both call resultCallback and then dismiss.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.custom.android.database.Department;
import com.custom.android.database.DepartmentChange;
import com.custom.android.database.Order;
import com.custom.android.database.OrderChangeAdapter;
import com.custom.android.database.OrderChangesExtendedAdapter;
import com.custom.android.database.Plu;
import com.custom.android.kmon.dao.MenuSection;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class VariantiCottureDialog extends Dialog {

	/**
	 * Invoked on both OK and cancel, just before dismiss, with no indication of which button was
	 * pressed.
	 */
	public DialogResult resultCallback;
	public interface DialogResult{
		void onDialogResult();
	}

	/**
	 * Maps a menu section index to the indexes of the articles chosen within it. It is read only
	 * when the spinner is built with onlySelected, and a null map then yields no entries.
	 */
	public Map<Integer, Set<Integer>> sectionArticleSelection;

	/**
	 * True edits variants (changes whose IsCooking is false) and false edits cooking options. It
	 * also decides which departments are listed and which list receives each change.
	 */
	public boolean showVariants;
	public boolean fromPlu;
	/**
	 * Holds the changes of the mode being edited, shown in variantListView, while otherChanges
	 * keeps the rest so they survive the write-back. splitChangesByCooking and spinner selection
	 * replace both lists rather than clearing them.
	 */
	public List<DepartmentChange> selectedChanges = new ArrayList<>();
	public List<DepartmentChange> otherChanges = new ArrayList<>();
	public MenuComponibiliDialogMulticassa.Selection initialSelection;
	public List<Department> departments = new ArrayList<>();
	public Order order;
	public List<Order> orders;
	public int orderIndex;

	public Plu plu = null;

	public Spinner menuSpinner;
	public ListView variantListView;
	public ExpandableListView departmentListView;
	public OrderChangesExtendedAdapter variantAdapter;
	public OrderChangeAdapter departmentAdapter;
	public List<SpinnerEntry> spinnerEntries = new ArrayList<>();


	/**
	 * Order-line mode: the dialog edits orders.get(orderIndex), or that order's menu articles when
	 * it has a list menu.
	 */
	public VariantiCottureDialog(@NonNull Context context, List<Order> orders, int orderIndex, boolean showVariants, DialogResult resultCallback) {
		super(context);
		this.orders = orders;
		this.orderIndex = orderIndex;
		this.showVariants = showVariants;
		this.resultCallback = resultCallback;
		this.fromPlu = false;
	}

	/**
	 * Menu-Plu mode: only the articles marked in sectionArticleSelection appear in the spinner,
	 * and initialSelection picks the one shown first.
	 */
	public VariantiCottureDialog(@NonNull Context context,
								 Plu plu,
								 Map<Integer, Set<Integer>> sectionArticleSelection,
								 boolean showVariants,
								 MenuComponibiliDialogMulticassa.Selection initialSelection,
								 DialogResult resultCallback
								 ) {
		super(context);
		this.plu = plu;
		this.sectionArticleSelection = sectionArticleSelection;
		this.showVariants = showVariants;
		this.initialSelection = initialSelection;
		this.resultCallback = resultCallback;
		this.fromPlu = true;
	}

	/**
	 * One spinner row for a menu article: sectionIndex and articleIndex are its positions in the
	 * menu sections, and the two lists are the article's own split copies, which the dialog edits
	 * in place.
	 */
	public class SpinnerEntry {
		public Plu plu;
		public int sectionIndex;
		public int articleIndex;
		public List<DepartmentChange> primaryChanges;
		public List<DepartmentChange> secondaryChanges;

		public SpinnerEntry(Plu plu, int sectionIndex, int articleIndex, List<DepartmentChange> primaryChanges, List<DepartmentChange> secondaryChanges) {
			this.plu = plu;
			this.sectionIndex = sectionIndex;
			this.articleIndex = articleIndex;
			this.primaryChanges = primaryChanges;
			this.secondaryChanges = secondaryChanges;
		}

		@Override
		public String toString() {
			return plu.getDescription();
		}
	}

	/**
	 * Walks every section and article in order, splits each article's changes into fresh lists and
	 * wraps them in an entry. With onlySelected, an article is kept only if its section index maps
	 * to a set holding its article index. For example, selection {0:{1}} over two sections of two
	 * articles each yields one entry, for section 0, article 1. Afterwards this.selectedChanges
	 * and this.otherChanges point at the lists of the last article walked.
	 */
	public List<SpinnerEntry> creaListaSpinner(List<MenuSection> menuSections, boolean onlySelected) {
		List<SpinnerEntry> spinnerEntries = new ArrayList<>();
		for (int i = 0; i < menuSections.size(); i++) {
			for (int j = 0; j < menuSections.get(i).getListArts().size(); j++) {
				Plu p = menuSections.get(i).getListArts().get(j);
				splitChangesByCooking(p.getListaVarianti());
				if (onlySelected) {
					if (sectionArticleSelection != null
							&& sectionArticleSelection.containsKey(i) &&
							sectionArticleSelection.get(i).contains(j))
						spinnerEntries.add(new SpinnerEntry(p, i, j, this.selectedChanges, this.otherChanges));
				} else {
					spinnerEntries.add(new SpinnerEntry(p, i, j, this.selectedChanges, this.otherChanges));
				}
			}
		}
		return spinnerEntries;
	}

	public final void splitChangesByCooking(List<DepartmentChange> mVariants) {

		// mVariants contiene tutti i DepartmentChange con IsCooking TRUE e FALSE
		// separo i cooking dagli altri
		List<DepartmentChange> mVariants_tmp = new ArrayList<>();
		for(DepartmentChange dc : mVariants){
			mVariants_tmp.add(dc.Clone());
		}
		this.selectedChanges = mVariants_tmp;
		this.otherChanges = new ArrayList<>();

		if (selectedChanges.size() > 0) {
			// Walks backwards so that removing index k does not shift entries still to be visited,
			// and moved items land in otherChanges in reverse order. For example, with
			// showVariants true and [A variant, B cooking, C variant, D cooking], selected becomes
			// [A, C] and other becomes [D, B].
			for (int k = selectedChanges.size() - 1; k >= 0; k--) {
				DepartmentChange dc = selectedChanges.get(k);
				boolean isCotture = dc.getIsCooking();
				// Moves out whatever does not belong to the mode: cookings when editing variants,
				// variants when editing cookings.
				if ((showVariants && isCotture) || (!showVariants && !isCotture)) {
					otherChanges.add(dc);
					selectedChanges.remove(k);
				}
			}
		}
	}

	/**
	 * Reads the state before acting, and any expanded group counts as expanded. With doChangeState
	 * false it collapses every group if one was expanded, or else expands them all. With true it
	 * touches no group and only sets the label from that state.
	 */
	public final void toggleAllGroups(OrderChangeAdapter group_adapter, ExpandableListView expList_dep,TextView expandAll, boolean doChangeState) {
		boolean state_compresso = false;
		for (int i = 0; i < group_adapter.getGroupCount(); i++) {
			if (expList_dep.isGroupExpanded(i)) {
				state_compresso = true;
			}
		}
		if (!doChangeState) {
			for (int i = 0; i < group_adapter.getGroupCount(); i++) {
				if (state_compresso) {
					expList_dep.collapseGroup(i);
				} else {
					expList_dep.expandGroup(i);
				}
			}
		}
		if (state_compresso) {
			expandAll.setText(R.string.espandi);
		} else {
			expandAll.setText(R.string.comprimi);
		}
	}

	public final void configureWindow() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				             WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must run after setContentView, because it looks up main_layout.
		findViewById(R.id.main_layout).getBackground().setLevel(5000);

		// The screen size is read through the Activity's window manager. With any other context
		// the layout keeps its height and only an error is logged.
		if (getContext() instanceof Activity) {
			Activity activity = (Activity) getContext();
			Display display = activity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			int screenHeight = size.y;
			float dialogHeight = getContext().getResources().getDimension(R.dimen.kp_fullscreen_dialog_h);

			// Shrinks the layout only when the screen is shorter than the dimension, leaving a 50
			// px margin: a 720 px screen against an 800 px dimension gives a height of 670. The
			// cast requires main_layout's parent to supply FrameLayout params.
			if (screenHeight < dialogHeight) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) findViewById(R.id.main_layout).getLayoutParams();
				layoutParams.height = screenHeight - 50;
				findViewById(R.id.main_layout).setLayoutParams(layoutParams);
			}
		} else {
			Log.e("EditorTicketLineDialog", "Context non è una Activity");
		}
	}
	public final boolean hasListMenu(Order mOrder) {
		return mOrder.getListMenu() != null && !mOrder.getListMenu().isEmpty();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setContentView(R.layout.keepup_dialog_varianticotture);

		configureWindow();

		this.setCanceledOnTouchOutside(true);

		variantListView = (ListView) findViewById(R.id.listViewVarianti);
		departmentListView = (ExpandableListView) findViewById(R.id.listViewDepartment);
		menuSpinner = (Spinner) findViewById(R.id.spinner_menu_varianti);
		TextView nomeArticolo = (TextView) findViewById(R.id.article_name);
		TextView listTitle = (TextView) findViewById(R.id.title_expandable_list);
		TextView expandAll = (TextView) findViewById(R.id.expandAll);
		Button bt_ok = (Button) findViewById(R.id.btDialogVariantiOk);
		Button bt_cancel = (Button) findViewById(R.id.btDialogVariantiCancel);

		// Filters departments by description: variant mode drops any containing "COTTURE", and
		// cooking mode keeps only those. Both modes drop departments with no changes, and the
		// loops run backwards so removals skip no entries.
		departments = DAL.getAllDepartments(true);

		if (showVariants) {
			listTitle.setText(R.string.varianti_disponibili);
			if (departments != null && departments.size() > 0) {
				for(int i=departments.size()-1; i >=0; i--){
					if(departments.get(i).DepartmentChangeList == null
							|| departments.get(i).DepartmentChangeList.size() == 0
							|| departments.get(i).getDescription().contains("COTTURE")){
						departments.remove(i);
					}
				}
			}

		} else {
			listTitle.setText(R.string.cotture_disponibili);
			if (departments != null && departments.size() > 0) {
				for(int i=departments.size()-1; i >=0; i--){
					if(departments.get(i).DepartmentChangeList == null
							|| departments.get(i).DepartmentChangeList.size() == 0
							|| !departments.get(i).getDescription().contains("COTTURE")){
						departments.remove(i);
					}
				}
			}
		}

		// The spinner adapter must exist before restoreSpinnerSelection can select a position.
		if (fromPlu) {

			menuSpinner.setVisibility(View.VISIBLE);
			nomeArticolo.setText(plu.getDescription());
			spinnerEntries = creaListaSpinner(plu.getMenuSections(), true);
			setupSpinnerAdapter(menuSpinner);
			setupSpinnerListener();
			restoreSpinnerSelection();
		} else {
			nomeArticolo.setText(orders.get(orderIndex).getDescription());
			order = orders.get(orderIndex);
			if (hasListMenu(order)) {
				menuSpinner.setVisibility(View.VISIBLE);
				spinnerEntries = creaListaSpinner(order.getListMenu(), false);
				setupSpinnerAdapter(menuSpinner);
				setupSpinnerListener();
			} else {
				menuSpinner.setVisibility(View.GONE);
				// Without menu articles, the order's own changes are split directly.
				splitChangesByCooking(order.ChangesList);
			}
		}

		// The adapter binds to whatever list selectedChanges points to now, and spinner selection
		// later rebinds it to the chosen entry's list.
		variantAdapter = new OrderChangesExtendedAdapter(getContext(), R.layout.list_varianti_exp, selectedChanges, true);
		variantListView.setAdapter(variantAdapter);
		variantListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			}
		});

		departmentAdapter = new OrderChangeAdapter(getContext(), departments, true);
		departmentListView.setAdapter(departmentAdapter);
		// Returning false leaves the click unconsumed by this listener.
		departmentListView.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
			addDepartmentChange(parent, v, groupPosition, childPosition, id);
			return false;
		});

		expandAll.setVisibility(View.GONE);

		// Called with false so that it actually expands or collapses every group and sets the
		// label to match.
		toggleAllGroups(departmentAdapter, departmentListView, expandAll, false);


		expandAll.setOnClickListener((View v) -> onExpandAllClick(expandAll, v) );

		bt_ok.setOnClickListener((View v) -> onOkClick(v));
		bt_cancel.setOnClickListener((View v) -> onCancelClick(v));
		nomeArticolo.setOnClickListener((View v) -> onTitleClick(v));
	}

	public final boolean addDepartmentChange(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

		// Cloned so the department's catalog entry stays unchanged, then stamped with the price
		// list currently selected in CassaActivity.
		DepartmentChange dc_selected = ((DepartmentChange) departmentAdapter.getChild(groupPosition, childPosition)).Clone();
		dc_selected.setListino(CassaActivity.getInstance().getListinoSelected());

		// Forced so that a later split treats the new item as a cooking change.
		if(!showVariants) {
			dc_selected.setIsCooking(true);
		}
		// Appends to whichever list selectedChanges references, which after a spinner selection is
		// that entry's own list, so applyVariants sees the new item.
		selectedChanges.add(dc_selected);
		variantAdapter.notifyDataSetChanged();
		variantListView.smoothScrollToPosition(selectedChanges.size()-1);
		return false;
	}

	public final void onExpandAllClick(TextView expandAll, View v) {
		toggleAllGroups(departmentAdapter, departmentListView, expandAll, true);
	}

	/**
	 * Writes back only on OK. In every branch non-cooking changes come first and cooking changes
	 * after: variant mode puts selected before other, and cooking mode puts other before selected.
	 */
	public final void onOkClick(View v) {
		if (fromPlu) {
			applyVariants();
		} else {
			if (hasListMenu(order)) {
				applyVariants();
			} else {
				if (showVariants) {
					order.ChangesList = selectedChanges;
					order.ChangesList.addAll(otherChanges);
				} else {
					order.ChangesList = otherChanges;
					order.ChangesList.addAll(selectedChanges);
				}
				CassaActivity.getInstance().ripristinaDisplayString(true);
				CassaActivity.getInstance().visualizzaOrder();
				CassaActivity.getInstance().notifyOrderAdapter();
			}
		}

		resultCallback.onDialogResult();
		dismiss();
	}

	/**
	 * The edited lists hold clones, so dismissing without writing back discards every change.
	 */
	public final void onCancelClick(View v) {
		resultCallback.onDialogResult();
		dismiss();
	}

	public final void onTitleClick(View v) {
	    System.out.println();
    }

	/**
	 * Replaces each listed article's variants with its entry's two lists joined, non-cooking
	 * first, while articles absent from the spinner keep theirs.
	 */
	public final void applyVariants() {
		for (SpinnerEntry spinnerEntry : spinnerEntries) {
			List<DepartmentChange> newVarianti = new ArrayList<>();
			if (showVariants) {
				newVarianti.addAll(spinnerEntry.primaryChanges);
				newVarianti.addAll(spinnerEntry.secondaryChanges);
			} else {
				newVarianti.addAll(spinnerEntry.secondaryChanges);
				newVarianti.addAll(spinnerEntry.primaryChanges);
			}
			spinnerEntry.plu.setListaVarianti(newVarianti);
		}
	}

	/**
	 * Finds the entry whose section and article indexes equal initialSelection's and selects its
	 * position. For example, with entries (0,1) and (2,0) and initialSelection (2,0), it selects
	 * position 1. In Plu mode initialSelection must be non-null.
	 */
	public final void restoreSpinnerSelection() {
		if (fromPlu) {
			for (SpinnerEntry spinnerEntry : spinnerEntries) {
				if (initialSelection.sectionIndex == spinnerEntry.sectionIndex &&
						initialSelection.artIndex == spinnerEntry.articleIndex) {
					int pos = spinnerEntries.indexOf(spinnerEntry);
					if (pos >= 0) {
						menuSpinner.setSelection(pos);
					}
				}
			}
		}
	}

	public final void setupSpinnerAdapter(Spinner menuSpinner) {
		// Rows show SpinnerEntry.toString, which is the article's description.
		ArrayAdapter<SpinnerEntry> mAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, spinnerEntries);
		mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		menuSpinner.setAdapter(mAdapter);
	}
	public final void setupSpinnerListener() {
		menuSpinner.setOnItemSelectedListener(null); // Rimuovi temporaneamente il listener

		menuSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				SpinnerEntry selectedEntry = (SpinnerEntry) parent.getItemAtPosition(position);

				// Points the dialog's fields at the entry's own lists instead of copying them, so
				// later additions are stored in that entry. A new adapter is bound because the old
				// one holds the previous list.
				selectedChanges = selectedEntry.primaryChanges;
				otherChanges = selectedEntry.secondaryChanges;

				variantAdapter = new OrderChangesExtendedAdapter(getContext(), R.layout.list_varianti_exp, selectedChanges, true);
				variantListView.setAdapter(variantAdapter);
				variantAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing
			}
		});
	}

}
