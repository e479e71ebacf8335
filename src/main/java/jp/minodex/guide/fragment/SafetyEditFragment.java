/*
 * Lets the user edit their safety-registration details: the required family and given names,
 * optional alternate names and an optional gender. The fields are pre-filled from UserDefaults and
 * written back there when the navigation bar's right button is tapped. A single TextWatcher on the
 * two required fields calls isCompletedRequiredElements on each edit, which enables or disables
 * both the done button and the send-group-code button. A group code can be derived from the stored
 * UUID; replacing a different existing code first asks for confirmation through an overlay added
 * to the activity's content frame, and hideAlert removes whichever overlay the alert field holds.
 * Either navigation button pops back and, when the arguments ask for it, presents the safety
 * enroll screen with the received section string and place.
 */
package jp.minodex.guide.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.net.URLEncoder;

import jp.minodex.core.application.AppConfig;
import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.container.BaseContainerFragment;
import jp.minodex.core.json.minodex.Place;
import jp.minodex.core.net.URLStringFactory;
import jp.minodex.guide.R;

public class SafetyEditFragment extends BaseContainerFragment {
	/**
	 * Root of the inflated layout; every findViewById in this class searches under it, so
	 * setupForm and the button-state methods must not run before onCreateView assigns it.
	 */
	private View view;
	/**
	 * Id of the checked radio button in the gender group, copied by the group's listener and
	 * mapped to a stored sex value only when the done button is tapped.
	 */
	private int genderId;
	private String navigationTitleText;
	/**
	 * The overlay currently added to the activity's content frame, or null when none is shown;
	 * each present method replaces it and hideAlert clears it.
	 */
	private LinearLayout alert;
	private EditText familyName;
	private EditText givenName;
	private EditText alternateFamilyName;
	private EditText alternateGivenName;
	/**
	 * The next four fields are copied from the fragment arguments and passed on unchanged when the
	 * enroll screen is presented again.
	 */
	private boolean willCallbackPresentSafetyEnroll;
	/**
	 * When non-null, the overwrite confirmation for this code is presented each time the fragment
	 * resumes.
	 */
	private String receivedGroupCode;
	private String sectionString;
	private Place place;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without arguments the fields keep their defaults (false and null), so no overwrite alert
		// is shown and neither back path presents the enroll screen.
		if (getArguments() != null) {
			willCallbackPresentSafetyEnroll = getArguments().getBoolean("will_callback_present_safety_enroll");
			receivedGroupCode = getArguments().getString("received_group_code");
			sectionString = getArguments().getString("section_string");
			place = getArguments().getParcelable("place");
		}

		view = inflater.inflate(R.layout.safety_edit_fragment, null);
		// Returning false lets the touch continue to any other handling after focus moves to the
		// root view.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 入力欄からフォーカスを外す
				SafetyEditFragment.this.view.requestFocus();
				return false;
			}
		});
		// setupForm must run first because updateDoneButtonState, called from setupNavigation,
		// reads the name fields that setupForm assigns; with the fields still null it would always
		// show the done button as disabled.
		setupForm();
		setupNavigation();

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// グループコードの上書きアラートを表示
		if (receivedGroupCode != null) {
			presentOverwriteGroupCodeAlert(receivedGroupCode);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Removes any overlay so it does not stay on top of the activity's content after this
		// fragment is paused.
		hideAlert();
	}

	/**
	 * Connectivity changes are ignored on this screen.
	 */
	@Override
	public void sendNetworkConnectivityChangedFlagToFirstFragment(boolean isNetworkConnected) {
	}

	private void setupNavigation() {
		// ナビゲーションバー
		LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
		View navigationTitle = navigation.findViewById(R.id.navigation_title);
		navigationTitleText = getString(R.string.safety_edit_initial_title_label);
		TextView title = (TextView)navigationTitle.findViewById(R.id.title);
		title.setText(navigationTitleText);
		View leftButton = navigation.findViewById(R.id.left_button);
		TextView leftButtonText = (TextView)leftButton.findViewById(R.id.title);
		leftButtonText.setText(getString(R.string.safety_edit_navigation_left_label));
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pops this screen first, then optionally presents the enroll screen with false
				// and the saved arguments; the same sequence runs after a successful save.
				AppConfig.getInstance().getMainActivity().onBackPressed();
				if (willCallbackPresentSafetyEnroll) {
					AppConfig.getInstance().getMainActivity().presentSafetyEnroll(false, sectionString, place);
				}
			}
		});
		updateDoneButtonState();
	}

	/**
	 * Attached only to the two required name fields, so edits to the alternate names never refresh
	 * the button states.
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			updateSendGroupCodeButtonState();
			updateDoneButtonState();
		}

		@Override
		public void afterTextChanged(Editable s) {}
	};

	/**
	 * Also called again from enrollGroupCode, so every step here must tolerate repeated calls on
	 * the same view.
	 */
	private void setupForm() {
		// (必須)姓のテキストフィールド
		View row = view.findViewById(R.id.family_name);
		TextView label = (TextView)row.findViewById(R.id.label);
		label.setText(Html.fromHtml(getString(R.string.safety_edit_family_name)));
		familyName = (EditText)row.findViewById(R.id.edit);
		// Fields are only overwritten when a value is stored; on a repeated call this replaces
		// unsaved edits with the stored value.
		if (UserDefaults.getInstance().getSafetyFamilyName() != null) {
			familyName.setText(UserDefaults.getInstance().getSafetyFamilyName());
		}
		// Removing before adding keeps repeated setupForm calls from registering the watcher twice
		// on the same field.
		familyName.removeTextChangedListener(textWatcher);
		familyName.addTextChangedListener(textWatcher);

		// (必須)名のテキストフィールド
		row = view.findViewById(R.id.given_name);
		TextView label1 = (TextView)row.findViewById(R.id.label);
		label1.setText(Html.fromHtml(getString(R.string.safety_edit_given_name)));
		givenName = (EditText)row.findViewById(R.id.edit);
		if (UserDefaults.getInstance().getSafetyGivenName() != null) {
			givenName.setText(UserDefaults.getInstance().getSafetyGivenName());
		}
		givenName.removeTextChangedListener(textWatcher);
		givenName.addTextChangedListener(textWatcher);

		// (非必須)姓（わかる範囲）のテキストフィールド
		row = view.findViewById(R.id.alternate_family_name);
		TextView label2 = (TextView)row.findViewById(R.id.label);
		label2.setText(Html.fromHtml(getString(R.string.safety_edit_alternative_family_name)));
		alternateFamilyName = (EditText)row.findViewById(R.id.edit);
		if (UserDefaults.getInstance().getSafetyAlternateFamilyName() != null) {
			alternateFamilyName.setText(UserDefaults.getInstance().getSafetyAlternateFamilyName());
		}

		// (非必須)名（わかる範囲）のテキストフィールド
		row = view.findViewById(R.id.alternate_given_name);
		TextView label3 = (TextView)row.findViewById(R.id.label);
		label3.setText(Html.fromHtml(getString(R.string.safety_edit_alternative_given_name)));
		alternateGivenName = (EditText)row.findViewById(R.id.edit);
		if (UserDefaults.getInstance().getSafetyAlternateGivenName() != null) {
			alternateGivenName.setText(UserDefaults.getInstance().getSafetyAlternateGivenName());
		}

		// (非必須)性別のラジオボタン
		row = view.findViewById(R.id.gender);
		TextView label4 = (TextView)row.findViewById(R.id.label);
		label4.setText(Html.fromHtml(getString(R.string.safety_edit_gender)));
		RadioGroup gender = (RadioGroup)row.findViewById(R.id.gender_group);
		// The listener is attached before the stored choice is restored below, so setChecked also
		// copies the restored id into genderId.
		gender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				genderId = checkedId;
			}
		});
		// Stored sex 0 checks male and 1 checks female; any other stored value leaves both
		// unchecked.
		if (UserDefaults.getInstance().getSafetySex() == 0) {
			RadioButton radioButton = (RadioButton)row.findViewById(R.id.gender_male);
			radioButton.setChecked(true);
		} else if (UserDefaults.getInstance().getSafetySex() == 1) {
			RadioButton radioButton = (RadioButton)row.findViewById(R.id.gender_female);
			radioButton.setChecked(true);
		}

		// グループコード（表示）
		if (UserDefaults.getInstance().getSafetyGroupCode() != null) {
			TextView groupCodeView = (TextView)view.findViewById(R.id.group_code_view);
			groupCodeView.setText(UserDefaults.getInstance().getSafetyGroupCode());
			groupCodeView.setVisibility(View.VISIBLE);
		}

		// (非必須)グループコードを作成するボタン
		ImageButton createGroupCodeButton = (ImageButton)view.findViewById(R.id.create_group_code_button);
		createGroupCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppUtil.gaiSend(getActivity(), "安否登録：コード作成");
				createGroupCode();
			}
		});

		// (非必須)家族に送信ボタン
		updateSendGroupCodeButtonState();

		// グループコードとは
		LinearLayout aboutGroupCodeButton = (LinearLayout)view.findViewById(R.id.about_group_code_button);
		aboutGroupCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A bundled asset page opened in the in-app BrowserFragment, pushed onto the
				// fragment container with the title shown in its navigation bar.
				String URLString = "file:///android_asset/group_code.html";
				Bundle bundle = new Bundle();
				bundle.putString("url_string", URLString);
				bundle.putString("navigation_title_text", getString(R.string.safety_edit_about_group_code));
				BrowserFragment fragment = new BrowserFragment();
				fragment.setArguments(bundle);
				pushFragment(fragment, R.id.fragment_container, true);
			}
		});

		////////////////////////////////////////////////////////////////////////////////////////////
		// Google Person Finder に関するリンク
		////////////////////////////////////////////////////////////////////////////////////////////

		// リンク - Google Person Finder のＵＲＬをブラウザに送る
		TextView link = (TextView)view.findViewById(R.id.safety_edit_link_google_person_finder);
		link.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each external link takes its address from URLStringFactory and opens it in the
				// same in-app browser flow.
				String URLString = URLStringFactory.URLStringForSafetyEditLinkOfGooglePersonFinder();
				Bundle bundle = new Bundle();
				bundle.putString("url_string", URLString);
				bundle.putString("navigation_title_text", getString(R.string.safety_edit_link_google_person_finder));
				BrowserFragment fragment = new BrowserFragment();
				fragment.setArguments(bundle);
				pushFragment(fragment, R.id.fragment_container, true);
			}
		});

		// リンク - Google Person Finder とは
		TextView link1 = (TextView)view.findViewById(R.id.safety_edit_link_about_google_person_finder);
		link1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String URLString = URLStringFactory.URLStringForSafetyEditLinkOfAboutGooglePersonFinder();
				Bundle bundle = new Bundle();
				bundle.putString("url_string", URLString);
				bundle.putString("navigation_title_text", getString(R.string.safety_edit_link_about_google_person_finder));
				BrowserFragment fragment = new BrowserFragment();
				fragment.setArguments(bundle);
				pushFragment(fragment, R.id.fragment_container, true);
			}
		});

		// リンク - 利用規約
		TextView link2 = (TextView)view.findViewById(R.id.safety_edit_link_google_term_of_use);
		link2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String URLString = URLStringFactory.URLStringForSafetyEditLinkOfGoogleTermOfUse();
				Bundle bundle = new Bundle();
				bundle.putString("url_string", URLString);
				bundle.putString("navigation_title_text", getString(R.string.safety_edit_link_google_term_of_use));
				BrowserFragment fragment = new BrowserFragment();
				fragment.setArguments(bundle);
				pushFragment(fragment, R.id.fragment_container, true);
			}
		});
	}

	private void updateSendGroupCodeButtonState() {
		// 家族に送信ボタン
		ImageButton sendGroupCodeButton = (ImageButton)view.findViewById(R.id.send_group_code_button);
		// The send button is enabled only when both required names are non-empty and a group code
		// is stored; otherwise its listener is cleared so taps do nothing.
		if (isCompletedRequiredElements() && UserDefaults.getInstance().getSafetyGroupCode() != null) {
			AppUtil.setImageButtonEnabled(getActivity(), true, sendGroupCodeButton, R.drawable.safety_edit_send_group_code_button);
			sendGroupCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AppUtil.gaiSend(getActivity(), "安否登録：家族に送信");

					try {
						// Conditions are checked again at click time, since the fields may have
						// changed after this listener was attached.
						if (isCompletedRequiredElements() && UserDefaults.getInstance().getSafetyGroupCode() != null) {
							String html = AppUtil.loadTextAsset("send_group_code_template.html", getActivity());
							String name = getNameForMailComposer();
							String id = "jcdatakcv1";
							String code = UserDefaults.getInstance().getSafetyGroupCode();
							// URLEncoder turns spaces into '+', which is replaced with %20; for
							// example "Yamada Taro" becomes "Yamada%20Taro".
							String encodedName = URLEncoder.encode(name, "utf-8").replace("+", "%20");

							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.safety_edit_title_for_mail_composer));
							// The template is used as a format string filled, in this order, with
							// the plain name, the fixed id, the group code and the encoded name,
							// and the result is parsed as HTML.
							intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(html, name, id, code, encodedName)));
							intent.setType("text/html");
							startActivity(Intent.createChooser(intent, getString(R.string.safety_edit_title_for_mailer_chooser)));
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			AppUtil.setImageButtonEnabled(getActivity(), false, sendGroupCodeButton, R.drawable.safety_edit_send_group_code_button_normal);
			sendGroupCodeButton.setOnClickListener(null);
		}
	}

	private void updateDoneButtonState() {
		LinearLayout navigation = (LinearLayout)view.findViewById(R.id.navigation);
		View rightButton = navigation.findViewById(R.id.right_button);
		TextView rightButtonText = (TextView)rightButton.findViewById(R.id.title);
		rightButtonText.setText(getString(R.string.safety_edit_navigation_right_label));

		// Called on every text change and at setup; the label text is reset each time, and the
		// listener is either removed or replaced with a fresh one.
		if (!isCompletedRequiredElements()) {
			rightButtonText.setTextColor(getResources().getColor(R.color.light_gray));
			rightButton.setOnClickListener(null);
		} else {
			rightButtonText.setTextColor(getResources().getColor(R.color.blue));
			rightButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ユーザーデフォルトに保存する
					UserDefaults.getInstance().setSafetyFamilyName(familyName.getText().toString());
					UserDefaults.getInstance().setSafetyGivenName(givenName.getText().toString());
					// Alternate names are saved only when non-empty, so clearing an alternate
					// field leaves its previously stored value in place.
					if (alternateFamilyName.getText() != null && alternateFamilyName.getText().length() != 0) {
						UserDefaults.getInstance().setSafetyAlternateFamilyName(alternateFamilyName.getText().toString());
					}
					if (alternateGivenName.getText() != null && alternateGivenName.getText().length() != 0) {
						UserDefaults.getInstance().setSafetyAlternateGivenName(alternateGivenName.getText().toString());
					}
					// The checked radio id maps back to male as 0 and female as 1; any other id
					// leaves the stored sex unchanged.
					if (genderId != -1) {
						if (genderId == R.id.gender_male) {
							UserDefaults.getInstance().setSafetySex(0);
						}
						if (genderId == R.id.gender_female) {
							UserDefaults.getInstance().setSafetySex(1);
						}
					}

					// ひとつ前の画面に戻る
					AppConfig.getInstance().getMainActivity().onBackPressed();
					if (willCallbackPresentSafetyEnroll) {
						AppConfig.getInstance().getMainActivity().presentSafetyEnroll(false, sectionString, place);
					}
				}
			});
		}
	}

	// （必須項目）がすべて入力されているか調べる
	private boolean isCompletedRequiredElements() {
		// Returns false until setupForm has assigned both fields, and whenever either name is
		// empty.
		return familyName != null 
			&& givenName != null 
			&& familyName.getText() != null
			&& familyName.getText().length() != 0
			&& givenName.getText() != null
			&& givenName.getText().length() != 0;
	}

	private String getNameForMailComposer() {
		if (!isCompletedRequiredElements()) {
			return null;
		} else {
			// Joins the two names with one space, for example "山田" and "太郎" give "山田 太郎".
			return familyName.getText() + " " + givenName.getText();
		}
	}

	// グループコードを作成する
	private void createGroupCode() {
		String currentGroupCode = UserDefaults.getInstance().getSafetyGroupCode();
		// The new code is computed from the stored UUID and compared with any existing code; the
		// overwrite confirmation appears only when a different code is already stored.
		final String groupCode = AppUtil.MD5000(UserDefaults.getInstance().getUUID());
		if (currentGroupCode != null && !currentGroupCode.equals(groupCode)) {
			// グループコード上書き（入力済み）
			presentOverwriteGroupCodeAlert(groupCode);
		} else { // nullまたは同じ値の場合
			// 登録（上書きなし）
			enrollGroupCode(groupCode);
		}
	}

	private void enrollGroupCode(String groupCode) {
		UserDefaults.getInstance().setSafetyGroupCode(groupCode);

		// フォームをセットアップする
		setupForm();
	}

	private void presentOverwriteGroupCodeAlert(final String groupCode) {
		// The overlay is added to the activity's android.R.id.content frame, so it sits above the
		// whole screen rather than inside this fragment's view.
		alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.safety_edit_overwrite_group_code_alert, null);

		// 変更ボタン
		Button routeButton = (Button)alert.findViewById(R.id.change_button);
		routeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current overlay must be removed before presentOverwrittenGroupCodeAlert
				// replaces the alert field; otherwise this overlay could no longer be removed.
				hideAlert();

				// 登録（上書きあり）
				enrollGroupCode(groupCode);

				// 上書き完了アラートを表示
				presentOverwrittenGroupCodeAlert();
			}
		});

		// キャンセルボタン
		Button cancelButton = (Button)alert.findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAlert();
			}
		});

		// カスタムアラートの呼び出し
		FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
		masterLayout.addView(alert);
	}

	private void presentOverwrittenGroupCodeAlert() {
		// カスタムアラートのインスタンス化
		alert = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.safety_edit_overwritten_group_code_alert, null);

		// 「OK」ボタンのハンドラ設定
		Button routeButton = (Button)alert.findViewById(R.id.ok_button);
		routeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideAlert();

				// ひとつ前の画面に戻る
				AppConfig.getInstance().getMainActivity().onBackPressed();
			}
		});

		// カスタムアラートの呼び出し
		FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
		masterLayout.addView(alert);
	}

	/**
	 * Does nothing when no overlay is held; clearing the field afterwards makes repeated calls,
	 * for example from onPause, no-ops.
	 */
	public void hideAlert() {
		if (alert != null) {
			FrameLayout masterLayout = (FrameLayout)getActivity().findViewById(android.R.id.content);
			masterLayout.removeView(alert);
			alert = null;
		}
	}
}
