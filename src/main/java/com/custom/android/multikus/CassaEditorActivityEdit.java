/*
 * Runs a configuration screen for the cash register, in one of three modes picked by the MODE
 * extra: 0 shows the PLU editor, 1 reassigns the tools shown on four floating buttons, and 2
 * chooses which payment panel starts selected. In mode 1 the stored TOOLS option is parsed into
 * selectedToolID and drawn on the buttons. Each pick made through selectTool is held in
 * pendingTools until confirmation, when applyPendingTools calls saveToolOption once per changed
 * button. In mode 2 the tab listeners track the choice in paymentIndex, and updatePagamento writes
 * it to PayPref on confirmation. exitView asks for confirmation when hasChanges is set, and every
 * exit path ends in closeActivity.
 */
package com.custom.android.multikus;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.custom.android.multikus.dao.KeepUpTools;
import com.custom.android.multikus.dao.KeepUpToolsAdapter;
import com.custom.android.multikus.ui.FontFixTextView;
import com.custom.android.ordermanager.DAL;
import com.custom.android.ordermanager.R;
import com.custom.android.terminal.dao.TerminalOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Most instance fields are set only in the branch of onCreate that matches MODE. For example,
 * toolsAdapter and selectedFloatingView stay null unless MODE is 1, so selectTool and
 * selectToolChange depend on the mode-1 setup having run.
 */
public class CassaEditorActivityEdit extends Activity {
	public Context context;
	/**
	 * Set again on every onCreate, so it always refers to the most recently created instance;
	 * nothing shown here clears it.
	 */
	public static CassaEditorActivityEdit thisActivity;
	/**
	 * Holds one entry per position in the TOOLS option, with index 0 belonging to floating button
	 * 1. It is static, so it outlives the activity and is emptied and refilled only when onCreate
	 * runs in mode 1.
	 */
	public static ArrayList<KeepUpTools.TOOLSID> selectedToolID = new ArrayList<>();
	public LinearLayoutManager layoutManager;
	public KeepUpToolsAdapter toolsAdapter;
	public ArrayList<KeepUpTools> floatTools;
	/**
	 * The floating button currently being edited. It carries the bordered background, while the
	 * button that was edited before it is reset to plain white.
	 */
	public View selectedFloatingView;
	public int floatingButtonId;
	public int floatingImageId;
	public ImageView floatingImage;
	public int floatingTextId;
	public FontFixTextView floatingText;

	/**
	 * Zero-based index of the floating button being edited. It is -1 until the first mode-1
	 * onCreate and is static, so the last value stays after the activity closes.
	 */
	public static int positionOldTool = -1;
	public RelativeLayout subTotalLayout;
	public RelativeLayout bancomatLayout;
	public RelativeLayout creditCardLayout;
	public RelativeLayout creditLayout;
	public RelativeLayout fidelityLayout;
	public RelativeLayout cpayLayout;
	//map to store and update at the end tools that have been changed
	public HashMap<Integer, KeepUpTools.TOOLSID> pendingTools = new HashMap<>();
	/**
	 * Set by selectTool and by every payment tab listener. exitView reads it to decide whether to
	 * ask before closing.
	 */
	public boolean hasChanges = false;
	/**
	 * payPreference keeps the value read at start and is used only to choose the initial
	 * highlight. paymentIndex follows the taps and is the value that gets saved.
	 */
	public int payPreference;
	public int paymentIndex;

	public static CassaEditorActivityEdit getThisActivity() {
		return thisActivity;
	}

	/**
	 * Only MODE 1 and 2 are handled, so for any other mode this method does nothing and the
	 * activity stays open. With changes pending, YES saves and then closes, while NO closes
	 * without saving.
	 */
	public void exitView(View v) {
		Bundle bundle = getIntent().getExtras();
		int mode = bundle.getInt("MODE");
		if (mode == 1) {
			//comu
			if (hasChanges) {
				CustomDialogs.createDialog2Bt(this, getResources().getString(R.string.Attenzione), getResources().getString(R.string.manage_nf_sure_to_continue),
						getResources().getString(R.string.SI), getResources().getString(R.string.NO), new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View v, Dialog dialog) {
								// Saving runs before dismiss and close, so the option write
								// finishes on the UI thread before finish is requested.
								applyPendingTools();
								dialog.dismiss();
								closeActivity();
							}
						}, new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View v, Dialog dialog) {
								dialog.dismiss();
								closeActivity();
							}
						});
				// Cleared as soon as the dialog is shown, not when a button is pressed, so a
				// second exitView call made before any new change closes directly.
				hasChanges = false;
			} else {
				closeActivity();
			}
		} else if (mode == 2) {
			//pagamenti
			if (hasChanges) {
				CustomDialogs.createDialog2Bt(this, getResources().getString(R.string.Attenzione), getResources().getString(R.string.manage_nf_sure_to_continue),
						getResources().getString(R.string.SI), getResources().getString(R.string.NO), new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View v, Dialog dialog) {
								// Writes the currently highlighted tab's index to PayPref before
								// closing.
								updatePagamento(paymentIndex);
								dialog.dismiss();
								closeActivity();
							}
						}, new CustomDialogs.OnClickButtonPopup() {
							@Override
							public void onClickBtPopup(View v, Dialog dialog) {
								dialog.dismiss();
								closeActivity();
							}
						});
				hasChanges = false;
			} else {
				closeActivity();
			}
		}
	}

	/**
	 * Each entry runs a full read, rebuild and write of the TOOLS option through saveToolOption.
	 * HashMap iteration order is unspecified, but every entry targets a different position.
	 */
	public final void applyPendingTools() {
		if (!pendingTools.isEmpty()) {
			for (Map.Entry<Integer, KeepUpTools.TOOLSID> entry : pendingTools.entrySet()) {
				saveToolOption(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * The CLOSURE_ANIM extra picks the exit animation. Bundle.getInt returns 0 for a missing key,
	 * and 0 falls back to keepup_slide_out. The entering screen always fades in.
	 */
	public final void closeActivity() {
		finish();
		Bundle b = getIntent().getExtras();
		int _finish_anim = b.getInt("CLOSURE_ANIM");
		overridePendingTransition(R.anim.keepup_fade_in, _finish_anim != 0 ? _finish_anim : R.anim.keepup_slide_out);
	}

	/**
	 * Walks the row's RelativeLayout children and restyles their direct children. ImageViews,
	 * Buttons and nested RelativeLayouts get the deep-grey background and stop accepting clicks,
	 * and the minus key's icon becomes grey. Nested LinearLayouts get a white background but keep
	 * their clickability. Row children that are not RelativeLayouts are left untouched, and a null
	 * row is ignored.
	 */
	public final void greyOutLayout(LinearLayout lLay) {
		if (lLay != null) {
			for (int i = 0; i < lLay.getChildCount(); i++) {
				View v = lLay.getChildAt(i);
				if (v instanceof RelativeLayout) {
					for (int j = 0; j < ((RelativeLayout) v).getChildCount(); j++) {
						View rv = ((RelativeLayout) v).getChildAt(j);
						if (rv instanceof ImageView) {
							if (rv.getId() == R.id.buttonTastierinoMeno)
								((ImageView) rv).setImageResource(R.drawable.keepup_less_grey);
							rv.setBackground(getApplicationContext().getDrawable(R.drawable.keepup_button_deepgrey));
							rv.setClickable(false);
						} else if (rv instanceof Button) {
							rv.setBackground(getApplicationContext().getDrawable(R.drawable.keepup_button_deepgrey));
							((Button) rv).setTextColor(getApplicationContext().getResources().getColor(R.color.kp_sdgrey));
							rv.setClickable(false);
						} else if (rv instanceof RelativeLayout) {
							rv.setBackground(getApplicationContext().getDrawable(R.drawable.keepup_button_deepgrey));
							rv.setClickable(false);
							// This key's icon sits one level deeper, as the second child of each
							// inner LinearLayout, so it needs an extra loop to swap to the grey
							// minus icon.
							if (rv.getId() == R.id.ButtonAnnullaScontr) {
								for (int k = 0; k < ((RelativeLayout) rv).getChildCount(); k++) {
									View kv = ((RelativeLayout) rv).getChildAt(k);
									if (kv instanceof LinearLayout) {
										if (((LinearLayout) kv).getChildAt(1) instanceof ImageView) {
											((ImageView) ((LinearLayout) kv).getChildAt(1)).setImageResource(R.drawable.keepup_less_grey);
										}
									}
								}
							}
						} else if (rv instanceof LinearLayout) {
							rv.setBackground(getApplicationContext().getDrawable(R.drawable.keepup_button_white));
						}
					}
				}
			}
		}
	}

	/**
	 * Associate floating button and tool position (Floating1 -> 0, Floating2 -> 1 and so on)
	 *
	 * @param floatingButton
	 * @return index of the tool in the list of selected tools
	 */
	public final int getToolIndex(int floatingButton) {
		// Example: rl_floating3 gives 2. Any id other than rl_floating2, 3 or 4, including
		// rl_floating1, gives 0.
		int toolId = 0;
		if (floatingButton == R.id.rl_floating2) {
			toolId = 1;
		} else if (floatingButton == R.id.rl_floating3) {
			toolId = 2;
		} else if (floatingButton == R.id.rl_floating4) {
			toolId = 3;
		}
		return toolId;
	}

	/**
	 * Same four-way mapping as getToolIndex, returning the button's text view id. Unknown ids fall
	 * back to the first item's text view.
	 */
	public final int getFixTextId(int floatingButton) {
		int fixTextId = R.id.fftv_kp_tools_item1;
		if (floatingButton == R.id.rl_floating2) {
			fixTextId = R.id.fftv_kp_tools_item2;
		} else if (floatingButton == R.id.rl_floating3) {
			fixTextId = R.id.fftv_kp_tools_item3;
		} else if (floatingButton == R.id.rl_floating4) {
			fixTextId = R.id.fftv_kp_tools_item4;
		}
		return fixTextId;
	}

	/**
	 * Same mapping, returning the button's image view id. Unknown ids fall back to img_floating1.
	 */
	public final int getImageId(int floatingButton) {
		int imgId = R.id.img_floating1;
		if (floatingButton == R.id.rl_floating2) {
			imgId = R.id.img_floating2;
		} else if (floatingButton == R.id.rl_floating3) {
			imgId = R.id.img_floating3;
		} else if (floatingButton == R.id.rl_floating4) {
			imgId = R.id.img_floating4;
		}
		return imgId;
	}

	/**
	 * One-based counterpart of getToolIndex, for example rl_floating4 gives 4 against index 3. It
	 * matches the one-based counter in saveToolOption and the number shown by updateSubtitle.
	 */
	public final int getToolNumber(int floatingButton) {
		int toolNumber = 1;
		if (floatingButton == R.id.rl_floating2) {
			toolNumber = 2;
		} else if (floatingButton == R.id.rl_floating3) {
			toolNumber = 3;
		} else if (floatingButton == R.id.rl_floating4) {
			toolNumber = 4;
		}
		return toolNumber;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first, so getThisActivity returns this instance even while the rest of setup
		// runs.
		thisActivity = this;
		context = getApplicationContext();
		setContentView(R.layout.activity_cassa_layout_edit_new_blue3);
		int mode = 0;
		// If the intent has no extras, the failure is swallowed and mode stays 0, which shows the
		// PLU editor.
		try {
			Bundle bundle = getIntent().getExtras();
			mode = bundle.getInt("MODE");
		} catch (Exception e) {
		}
		/*
		 * stato 0 = plu
		 * stato 1 = comu
		 * stato 2 = pagamenti
		 */

		if (mode == 1) {
			((LinearLayout) findViewById(R.id.container_pluedit)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.container_keyedit)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.container_payedit)).setVisibility(View.GONE);

			// Every keypad row is greyed out and made non-clickable, so it only previews the
			// layout while the floating buttons are edited.
			LinearLayout lLay = (LinearLayout) findViewById(R.id.layoutRow1);
			greyOutLayout(lLay);
			lLay = (LinearLayout) findViewById(R.id.layoutRow2);
			greyOutLayout(lLay);
			lLay = (LinearLayout) findViewById(R.id.layoutRow3);
			greyOutLayout(lLay);
			lLay = (LinearLayout) findViewById(R.id.layoutRow4);
			greyOutLayout(lLay);
			lLay = (LinearLayout) findViewById(R.id.layoutRow5);
			greyOutLayout(lLay);
			lLay = (LinearLayout) findViewById(R.id.layoutRowCustom1);
			greyOutLayout(lLay);
			lLay = (LinearLayout) findViewById(R.id.layoutRowCustom2);
			greyOutLayout(lLay);
			// The white line bars are set only when the orientation is not landscape.
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				findViewById(R.id.lineBar1).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
				findViewById(R.id.lineBar2).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
				findViewById(R.id.lineBar3).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
				findViewById(R.id.lineBar4).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
			}
			// Confirm persists every pending pick, while cancel closes without writing, so
			// anything in pendingTools is dropped.
			findViewById(R.id.ButtonConfermaKeyEdit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					applyPendingTools();
					closeActivity();
				}
			});
			findViewById(R.id.ButtonAnnullaKeyEdit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});

			//preferenze bottoni
			selectedToolID.removeAll(selectedToolID);

			// The first TOOLS option holds comma-separated TOOLSID names, with position i shown on
			// floating button i+1. For example, a value with four names produces four entries in
			// selectedToolID.
			String opt = DAL.getOptionsList("TOOLS").get(0).Value;
			String[] toolsOpt = opt.split(",");
			for (int i = 0; i < toolsOpt.length; i++) {
				// Defaults to the enum constant at the same ordinal, used when the stored name
				// cannot be parsed. This lookup, and the floating view arrays below, need at least
				// as many entries as the TOOLS value has names.
				KeepUpTools.TOOLSID toolId = KeepUpTools.TOOLSID.values()[i];
				try {
					toolId = KeepUpTools.TOOLSID.valueOf(toolsOpt[i]);
				} catch (Exception e) {
					e.printStackTrace();
				}
				KeepUpTools tool = KeepUpToolsAdapter.getAvailableToolById(toolId, this);
				ImageView img = (ImageView) findViewById(CassaActivity.floatingImgs[i]);
				FontFixTextView ffTextV = (FontFixTextView) findViewById(CassaActivity.floatingFontFixTextView[i]);
				// A tool with image 0 hides its image view. A tool with non-empty font text shows
				// that text view instead of setting the image.
				if (tool.getImage(this) == 0)
					img.setVisibility(View.GONE);
				if (tool.getFontFixText() == null || tool.getFontFixText().isEmpty())
					img.setImageResource(tool.getImage(this, true));
				else {
					ffTextV.setVisibility(View.VISIBLE);
					ffTextV.setText(tool.getFontFixText());
				}

				// Added in stored order, so each list index matches its floating button's index.
				selectedToolID.add(toolId);
			}
			// prepare the recyclerView
			RecyclerView mRecyclerView = (RecyclerView) findViewById(R.id.rv_kp_tools);
			// The recycler lists the float tools with this activity as the adapter's context;
			// selectTool calls notifyDataSetChanged on it after each pick.
			floatTools = KeepUpToolsAdapter.getFloatTools(this);
			toolsAdapter = new KeepUpToolsAdapter(this, floatTools, false);
			layoutManager = new LinearLayoutManager(this);
			mRecyclerView.setAdapter(toolsAdapter);
			mRecyclerView.setLayoutManager(layoutManager);

			// get the extras passed by the intent
			Intent intent = getIntent();
			// Each extra defaults to floating button 1's view ids when absent.
			floatingButtonId = intent.getIntExtra("ID_BT", R.id.rl_floating1);
			selectedFloatingView = (ViewGroup) findViewById(floatingButtonId);
			// Passing false gives the bordered drawable, which marks the button currently being
			// edited.
			selectedFloatingView.setBackground((GradientDrawable) createButtonBackground(false));
			positionOldTool = getToolIndex(floatingButtonId);
			updateSubtitle(floatingButtonId);
			// floatingImageId and floatingImage are set only here; selectTool looks up the image
			// with getImageId instead.
			floatingImageId = intent.getIntExtra("ID_IMG", R.id.img_floating1);
			floatingImage = (ImageView) findViewById(floatingImageId);
			floatingTextId = intent.getIntExtra("ID_FIXTEXTVIEW", R.id.fftv_kp_tools_item1);
			floatingText = (FontFixTextView) findViewById(floatingTextId);
		} else if (mode == 2) {
			((LinearLayout) findViewById(R.id.container_pluedit)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.container_payedit)).setVisibility(View.VISIBLE);

			((LinearLayout) findViewById(R.id.kp_tools_main_container)).setVisibility(View.VISIBLE);

			findViewById(R.id.ButtonConfermaPayEdit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					updatePagamento(paymentIndex);
					closeActivity();
				}
			});
			findViewById(R.id.ButtonAnnullaPayEdit).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					closeActivity();
				}
			});
			// The cash button is disabled and greyed out, so cash cannot be chosen as the
			// preferred payment.
			findViewById(R.id.ButtonContanti).setClickable(false);
			findViewById(R.id.ButtonContanti).setOnClickListener(null);
			findViewById(R.id.ButtonContanti).setBackground(getDrawable(R.drawable.keepup_button_deepgrey));
			if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
				((ImageView) findViewById(R.id.ButtonContantiImg)).setImageResource(R.drawable.keepup_less_grey);
			}
			// The stored preference decides which panel starts highlighted, and confirm keeps it
			// until another is chosen.
			payPreference = paymentIndex = DAL.getOptionValueI("PayPref");
			findViewById(R.id.btnLineBar1).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
			findViewById(R.id.btnLineBar2).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
			findViewById(R.id.btnLineBar3).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
			findViewById(R.id.btnLineBar4).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
			findViewById(R.id.btnLineBar5).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));
			findViewById(R.id.btnLineBar6).setBackground(getResources().getDrawable(R.drawable.keepup_progbt_bar_white));

			subTotalLayout = (RelativeLayout) findViewById(R.id.fn_subtot);
			bancomatLayout = (RelativeLayout) findViewById(R.id.fn_bancomat);
			creditCardLayout = (RelativeLayout) findViewById(R.id.fn_credit_card);
			creditLayout = (RelativeLayout) findViewById(R.id.fn_credito);
			fidelityLayout = (RelativeLayout) findViewById(R.id.fn_fidelity);
			cpayLayout = (RelativeLayout) findViewById(R.id.fn_cpay);

			// The custom pay tab is hidden unless at least one of the four payment integrations is
			// enabled. It is relabelled as an external POS when any of the three external ones is
			// on; custom pay alone keeps the default label.
			if (DAL.getPreferenceValueI("DIRECT_PAYMENT_CUSTOM_PAY") == 0 &&
					DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") == 0
					&& DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") == 0
					&& DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") == 0) {
				findViewById(R.id.cpayBtn).setVisibility(View.GONE);
			} else {
				findViewById(R.id.cpayBtn).setVisibility(View.VISIBLE);
				if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") != 0
						|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") != 0
						|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") != 0) {
					((TextView) findViewById(R.id.cpayBtn)).setText(R.string.pos_external);
				}
			}

			// The buttons inside the panels are previews only; just the tabs respond to taps.
			findViewById(R.id.button_sub_tot).setClickable(false);
			findViewById(R.id.button_debit).setClickable(false);
			findViewById(R.id.button_credit_card).setClickable(false);
			findViewById(R.id.button_credito).setClickable(false);
			findViewById(R.id.button_fidelity).setClickable(false);
			findViewById(R.id.button_cpay).setClickable(false);
			// Shows the stored choice's panel and highlights its tab, using the same 0 to 5
			// numbering that the tab listeners assign to paymentIndex.
			switch (payPreference) {
				case 0:
					subTotalLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.subTotBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					break;

				case 1:
					bancomatLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.bancomatBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					break;

				case 2:
					creditCardLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.creditCardBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					break;

				case 3:
					creditLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.creditBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					break;

				case 4:
					fidelityLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.fidelityBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					break;

				case 5:
					cpayLayout.setVisibility(View.VISIBLE);
					findViewById(R.id.cpayBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					break;
			}
			// Every preview button gets the bordered drawable and a grey icon, so all panels look
			// alike whichever one is shown.
			findViewById(R.id.button_credito).setBackground((GradientDrawable) createButtonBackground(false));
			findViewById(R.id.button_credit_card).setBackground((GradientDrawable) createButtonBackground(false));
			findViewById(R.id.button_sub_tot).setBackground((GradientDrawable) createButtonBackground(false));
			findViewById(R.id.button_debit).setBackground((GradientDrawable) createButtonBackground(false));
			findViewById(R.id.button_fidelity).setBackground((GradientDrawable) createButtonBackground(false));
			findViewById(R.id.button_cpay).setBackground((GradientDrawable) createButtonBackground(false));
			((ImageView) findViewById(R.id.button_credito_img)).setImageResource(R.drawable.keepup_credit_grey);
			((ImageView) findViewById(R.id.button_credit_card_img)).setImageResource(R.drawable.keepup_cc_grey);
			((ImageView) findViewById(R.id.fn_subtot_img)).setImageResource(R.drawable.keepup_subtotale_grey);
			((ImageView) findViewById(R.id.fn_bancomat_img)).setImageResource(R.drawable.keepup_dc_grey);
			((ImageView) findViewById(R.id.button_fidelity_img)).setImageResource(R.drawable.keepup_fidelity_grey);
			((ImageView) findViewById(R.id.button_cpay_img)).setImageResource(R.drawable.keepup_custom_pay_grey);
			// Same external-integration test as the label above, here swapping in the external POS
			// icon.
			if (DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_AND") != 0 || DAL.getPreferenceValueI("EXTERNAL_PAYMENT_PAX_P17") != 0
					|| DAL.getPreferenceValueI("EXTERNAL_PAYMENT_NEXI_A2A") != 0)
				((ImageView) findViewById(R.id.button_cpay_img)).setImageResource(R.drawable.pos_esterno);

			// Each tab listener highlights its own tab with kp_sdgrey, resets the other five to
			// kp_33grey, and shows only its own panel. For example, tapping subtotal sets
			// paymentIndex to 0, which is later saved as PayPref "0".
			findViewById(R.id.subTotBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.subTotBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					findViewById(R.id.bancomatBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditCardBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.fidelityBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.cpayBtn).setBackgroundColor(getColor(R.color.kp_33grey));

					subTotalLayout.setVisibility(View.VISIBLE);
					bancomatLayout.setVisibility(View.GONE);
					creditCardLayout.setVisibility(View.GONE);
					creditLayout.setVisibility(View.GONE);
					fidelityLayout.setVisibility(View.GONE);
					cpayLayout.setVisibility(View.GONE);
					paymentIndex = 0;
					hasChanges = true;
				}
			});
			// Same pattern as subtotal, for index 1.
			findViewById(R.id.bancomatBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.subTotBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.bancomatBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					findViewById(R.id.creditCardBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.fidelityBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.cpayBtn).setBackgroundColor(getColor(R.color.kp_33grey));

					subTotalLayout.setVisibility(View.GONE);
					bancomatLayout.setVisibility(View.VISIBLE);
					creditCardLayout.setVisibility(View.GONE);
					creditLayout.setVisibility(View.GONE);
					fidelityLayout.setVisibility(View.GONE);
					cpayLayout.setVisibility(View.GONE);
					paymentIndex = 1;
					hasChanges = true;
				}
			});
			// Same pattern, for index 2.
			findViewById(R.id.creditCardBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.subTotBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.bancomatBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditCardBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					findViewById(R.id.creditBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.fidelityBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.cpayBtn).setBackgroundColor(getColor(R.color.kp_33grey));

					subTotalLayout.setVisibility(View.GONE);
					bancomatLayout.setVisibility(View.GONE);
					creditCardLayout.setVisibility(View.VISIBLE);
					creditLayout.setVisibility(View.GONE);
					fidelityLayout.setVisibility(View.GONE);
					cpayLayout.setVisibility(View.GONE);
					paymentIndex = 2;
					hasChanges = true;
				}
			});
			// Same pattern, for index 3.
			findViewById(R.id.creditBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.subTotBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.bancomatBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditCardBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					findViewById(R.id.fidelityBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.cpayBtn).setBackgroundColor(getColor(R.color.kp_33grey));

					subTotalLayout.setVisibility(View.GONE);
					bancomatLayout.setVisibility(View.GONE);
					creditCardLayout.setVisibility(View.GONE);
					creditLayout.setVisibility(View.VISIBLE);
					fidelityLayout.setVisibility(View.GONE);
					cpayLayout.setVisibility(View.GONE);
					paymentIndex = 3;
					hasChanges = true;
				}
			});
			// Same pattern, for index 4.
			findViewById(R.id.fidelityBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.subTotBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.bancomatBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditCardBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.fidelityBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));
					findViewById(R.id.cpayBtn).setBackgroundColor(getColor(R.color.kp_33grey));

					creditLayout.setVisibility(View.GONE);
					bancomatLayout.setVisibility(View.GONE);
					creditCardLayout.setVisibility(View.GONE);
					subTotalLayout.setVisibility(View.GONE);
					fidelityLayout.setVisibility(View.VISIBLE);
					cpayLayout.setVisibility(View.GONE);
					paymentIndex = 4;
					hasChanges = true;
				}
			});
			// Index 5 is saved whether this tab is labelled custom pay or external POS.
			findViewById(R.id.cpayBtn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.subTotBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.bancomatBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditCardBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.creditBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.fidelityBtn).setBackgroundColor(getColor(R.color.kp_33grey));
					findViewById(R.id.cpayBtn).setBackgroundColor(getColor(R.color.kp_sdgrey));

					creditLayout.setVisibility(View.GONE);
					bancomatLayout.setVisibility(View.GONE);
					creditCardLayout.setVisibility(View.GONE);
					subTotalLayout.setVisibility(View.GONE);
					fidelityLayout.setVisibility(View.GONE);
					cpayLayout.setVisibility(View.VISIBLE);
					paymentIndex = 5;
					hasChanges = true;
				}
			});
		} else {
			((LinearLayout) findViewById(R.id.container_pluedit)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.container_keyedit)).setVisibility(View.GONE);
			((LinearLayout) findViewById(R.id.container_payedit)).setVisibility(View.GONE);
		}
		//Linear Layout inverted
		if (DAL.getPreferenceValueI("LAYOUT_MANCINO") == 1) {
			//* PLU
			LinearLayout lL1 = (LinearLayout) findViewById(R.id.linearLayoutPlu);
			// When the layout preference is 1, the halves of each container are captured before
			// removeAllViews and then re-added in swapped order. This runs in every mode,
			// whichever container is visible.
			LinearLayout lL2 = (LinearLayout) findViewById(R.id.lay_editCassa2);

			//* KEYLIST
			LinearLayout lL3 = (LinearLayout) findViewById(R.id.linearLayoutKeyList);
			LinearLayout lL4 = (LinearLayout) findViewById(R.id.lay_editCassaButtons);
			//* PAYLIST
			LinearLayout lL5 = (LinearLayout) findViewById(R.id.linearLayoutPayList);
			LinearLayout lL6 = (LinearLayout) findViewById(R.id.lay_PayEditButtons);

			((LinearLayout) findViewById(R.id.linearLayoutMain)).removeAllViews();
			((LinearLayout) findViewById(R.id.linearLayoutMainKeyEdit)).removeAllViews();
			((LinearLayout) findViewById(R.id.linearLayoutMainPayEdit)).removeAllViews();
			// In landscape the PLU list goes first and the pay buttons last; in portrait both
			// pairs are reversed. The key-edit pair is re-added in the same order either way.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				((LinearLayout) findViewById(R.id.linearLayoutMain)).addView(lL1);
				((LinearLayout) findViewById(R.id.linearLayoutMain)).addView(lL2);
				//* KEYLIST
				((LinearLayout) findViewById(R.id.linearLayoutMainKeyEdit)).addView(lL4);
				((LinearLayout) findViewById(R.id.linearLayoutMainKeyEdit)).addView(lL3);
				//* PAYLIST
				((LinearLayout) findViewById(R.id.linearLayoutMainPayEdit)).addView(lL5);
				((LinearLayout) findViewById(R.id.linearLayoutMainPayEdit)).addView(lL6);
			} else {
				((LinearLayout) findViewById(R.id.linearLayoutMain)).addView(lL2);
				((LinearLayout) findViewById(R.id.linearLayoutMain)).addView(lL1);
				//* KEYLIST
				((LinearLayout) findViewById(R.id.linearLayoutMainKeyEdit)).addView(lL4);
				((LinearLayout) findViewById(R.id.linearLayoutMainKeyEdit)).addView(lL3);
				//* PAYLIST
				((LinearLayout) findViewById(R.id.linearLayoutMainPayEdit)).addView(lL6);
				((LinearLayout) findViewById(R.id.linearLayoutMainPayEdit)).addView(lL5);
			}
		}

		// Runs in every mode and recurses through all descendants, disabling one block and
		// enabling the other.
		setClickable(((RelativeLayout) findViewById(R.id.edit_plu_position_r2)), false);
		setClickable(((LinearLayout) findViewById(R.id.lay_editCassa2)), true);
		((LinearLayout) findViewById(R.id.back_btn_click)).setClickable(true);
	}

	/**
	 * Function that builds the background for a floating button
	 *
	 * @param selected
	 * @return the plain background if true, otherwise a bordered background
	 */
	public final Object createButtonBackground(boolean selected) {
		// A new GradientDrawable is built on each call, so the bordered background is never shared
		// between views. It has a 12px corner radius and a 6px cyan stroke on white.
		if (selected) {
			return getResources().getDrawable(R.drawable.keepup_button_white);
		} else {
			GradientDrawable border = new GradientDrawable();
			border.setCornerRadius(12.0f);
			border.setStroke(6, Color.rgb(0, 255, 255));
			border.setColor(getApplicationContext().getColor(R.color.kp_white));
			return border;
		}
	}

	/**
	 * Function that replaces the tool of the current floating button with the selected one and stores the change until confirmation
	 *
	 * @param view
	 */
	public void selectTool(View view, KeepUpTools.TOOLSID toolId) {
		//new tool position in toolArray
		int toolIndex = getToolIndex(floatingButtonId);
		// Removing and then re-inserting at the same index keeps the list's size and order. For
		// example, editing rl_floating3 replaces entry 2 and records the pick under key 3.
		positionOldTool = toolIndex;
		//Remove former value in the list of selected tools
		selectedToolID.remove(toolIndex);
		//Replace it with the new selected TOOLID
		selectedToolID.add(positionOldTool, toolId);
		KeepUpTools tool = KeepUpToolsAdapter.getAvailableToolById(toolId, this);
		//find ImageView and FontFixTextView
		ImageView img = (ImageView) findViewById(getImageId(floatingButtonId));
		// The text view comes from floatingTextId, which selectToolChange keeps in step, while the
		// image view is derived from the button id.
		FontFixTextView ffTextV = (FontFixTextView) findViewById(floatingTextId);
		if (tool.getFontFixText() == null || tool.getFontFixText().isEmpty()) {
			//reset visibility
			img.setVisibility(View.VISIBLE);
			ffTextV.setVisibility(View.GONE);
			img.setImageResource(tool.getImage(this, true));
		} else {
			//reset visibility
			img.setVisibility(View.GONE);
			ffTextV.setVisibility(View.VISIBLE);
			ffTextV.setText(tool.getFontFixText());
		}
		// Nothing is written to the options yet; applyPendingTools does that on confirmation.
		pendingTools.put(getToolNumber(floatingButtonId), toolId);
		hasChanges = true;
		// Refreshes the tool list so the adapter can redraw after the change.
		toolsAdapter.notifyDataSetChanged();
	}

	/**
	 * Function called by FLoat buttons (they are the views) used to change the selected tool to replace
	 *
	 * @param v
	 */
	public void selectToolChange(View v) {
		//select new clicked button
		floatingButtonId = v.getId();
		//deselect old clicked
		selectedFloatingView.setBackground((Drawable) createButtonBackground(true));
		// The previous button was reset to plain white just above, before this reference moves to
		// the tapped button. Ids other than the four floating ids map to button 1's index, text
		// view and number.
		selectedFloatingView = (ViewGroup) findViewById(floatingButtonId);
		//set new old id
		positionOldTool = getToolIndex(floatingButtonId);
		floatingTextId = getFixTextId(floatingButtonId);
		updateSubtitle(floatingButtonId);
		selectedFloatingView.setBackground((GradientDrawable) createButtonBackground(false));
		toolsAdapter.notifyDataSetChanged();
	}

	/**
	 * Applies the flag to the view and then depth-first to every descendant; a null view is
	 * ignored.
	 */
	public void setClickable(View v, boolean isClickable) {
		if (v != null) {
			v.setClickable(isClickable);
			if (v instanceof ViewGroup) {
				ViewGroup vG1 = (ViewGroup) v;
				for (int i = 0; i < vG1.getChildCount(); i++) {
					View v1 = vG1.getChildAt(i);
					setClickable(v1, isClickable);
				}
			}
		}
	}

	/**
	 * Shows the one-based button number, for example 2 for rl_floating2.
	 */
	public final void updateSubtitle(int floatingButtonId) {
		TextView subtitle = (TextView) findViewById(R.id.subtitle_num_activity_floating_btn);
		subtitle.setText(String.valueOf(getToolNumber(floatingButtonId)));
	}


	/**
	 * Function called to edit and save in the options the id of the TOOL selected
	 *
	 * @param toolNumber identifies Floating Button associated
	 * @param toolId     is the toolId associated to the button
	 */
	public final void saveToolOption(int toolNumber, KeepUpTools.TOOLSID toolId) {
		// Rebuilds the comma list and replaces only the one-based position toolNumber with the
		// enum's name. For example, "A,B,C,D" with toolNumber 3 and tool E becomes "A,B,E,D". A
		// toolNumber outside 1 to the list length leaves the text unchanged, but it is still
		// written.
		ArrayList<TerminalOptions> tOptionListToUpdate = new ArrayList<>();
		String opt = DAL.getOptionsList("TOOLS").get(0).Value;
		String nOpt = "";
		String[] toolsOpt = opt.split(",");
		int index = 1;
		for (int i = 0; i < toolsOpt.length; i++) {
			// A comma is added before every item except the first, so the output has exactly as
			// many fields as the input.
			if (!nOpt.equals(""))
				nOpt += ",";
			// index runs one ahead of i, so it lines up with the one-based toolNumber.
			if (index == toolNumber) {
				nOpt += toolId;
			} else {
				nOpt += toolsOpt[i];
			}
			index++;
		}

		// Writes a fresh TOOLS option holding the full rebuilt list; what happens to the existing
		// row is up to DAL.insertOptionsList.
		TerminalOptions tOInsert = new TerminalOptions();
		tOInsert.Description = "TOOLS";
		tOInsert.Value = nOpt;
		tOptionListToUpdate.add(tOInsert);
		DAL.insertOptionsList(tOptionListToUpdate);
	}

	/**
	 * Stores the index as a decimal string under PayPref, which onCreate reads back with
	 * DAL.getOptionValueI to choose the initial panel.
	 */
	public void updatePagamento(int index) {
		ArrayList<TerminalOptions> list = new ArrayList<>();
		TerminalOptions val = new TerminalOptions();
		val.Description = "PayPref";
		val.Value = String.valueOf(index);
		list.add(val);
		DAL.insertOptionsList(list);
	}

}
