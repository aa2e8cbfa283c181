/*
 * Lets the user pick pictures from the device's image folders and hands them on to the collage
 * screen. A background scan by JigsawData fills the static folder list and posts a message to
 * mHandler, which refreshes the folder ListView. Tapping a folder swaps the FrameLayout's content
 * to a four-column GridView of that folder's pictures. Tapping a picture either appends it to the
 * horizontal selected strip or, in single-choice mode, returns it to the caller at once. The
 * jigsaw button sends two to nine selected pictures to JigsawActivity, whose result replaces the
 * selection; when another app launches this screen with the collage action, its paths preload the
 * selection and the finished output path is passed back.
 */
package com.tencent.qpik.jigsaw;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qpik.R;
import com.tencent.qpik.data.QpikMessage;
import com.tencent.qpik.util.Util;
import com.tencent.qpik.view.HorizontalListView;

import java.io.File;
import java.util.ArrayList;

public class BrowserActivity extends Activity {
	private ListView lv;
	private GridView gv;
	private FrameLayout baseView;
	private BrowserListAdapter bListAdapter;
	private BrowserGridViewAdapter bGridAdapter;
	private Handler mHandler;
	private Button btnJigsaw;
	private HorizontalListView selectedPicListView;
	private ImageButton btnBack;
	private TextView navTitle;
	private SelectedPicAdapter selectedPicAdapter;
	private RelativeLayout warnBar;
	private TextView tvNum;
	/**
	 * Upper bound on selected pictures: a grid tap or a preloaded path is refused once the strip
	 * already holds nine, and the jigsaw button needs between two and nine.
	 */
	private static final int MAX_SELECT_ITEM = 9;
	/**
	 * True while the folder list is shown and false while a folder's grid is; both back paths read
	 * it to choose between returning to the list and finishing.
	 */
	private boolean beListView;
	private FrameLayout bottomBar;
	/**
	 * Read from the "single" boolean extra; when true, a grid tap returns one picture as the
	 * result instead of building a selection.
	 */
	private boolean singleChoice;
	
	/**
	 * Set only when the launching intent carries the collage action; it makes the output path
	 * travel to JigsawActivity and back to the caller.
	 */
	private boolean isInvokedByOtherApp = false;
	private String outsideCallSavePath;
	
	/**
	 * Action, input-path array extra and output-path extra used by apps that launch this screen;
	 * the output key is also reused in both result intents.
	 */
	public static final String INTENT_QPIK_ACTION_COLLEGE = "com.tencent.qpik.COLLEGE";
	public static final String INTENT_QPIK_INPUT_PATHS = "specified_input_image_paths";
	public static final String SPECIFIED_QPIK_OUTPUT_PATH = "specified_output_image_path";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brwoserlayout);
		// Must be read before setStatusForChoice and the click handlers, which branch on it.
		singleChoice = getIntent().getBooleanExtra("single", false);
		
		// Views must be found before the handler, the adapters and the click listeners touch them.
		findView();
		initHandler();
		lv = new ListView(this);
		lv.setCacheColorHint(0);
		lv.setSelector(new BitmapDrawable());
		lv.setDivider(this.getResources().getDrawable(R.drawable.list_divider));
		bListAdapter = new BrowserListAdapter(this);
		lv.setAdapter(bListAdapter);

		// The folder list is the first content; the grid is built here but only added when a
		// folder is tapped.
		baseView.addView(lv);
		gv = new GridView(this);
		gv.setNumColumns(4);
		gv.setCacheColorHint(0);
		gv.setSelector(new BitmapDrawable());

		bGridAdapter = new BrowserGridViewAdapter(this);
		gv.setAdapter(bGridAdapter);

		selectedPicAdapter = new SelectedPicAdapter(this);
		selectedPicListView.setAdapter(selectedPicAdapter);

		// Runs after lv and gv exist, since it attaches listeners to both.
		setClick();
		init();

		beListView = true;
		JigsawData js = new JigsawData(this);
		// The scan runs on another thread and replaces JigsawData.picData; the list stays empty
		// until MSG_BROWSER_DATA_READY reaches mHandler.
		js.startGetData(mHandler);
		
		// Comes after init, which always shows the jigsaw button, so single-choice mode can hide
		// it and the bottom strip again.
		setStatusForChoice();
		// Last, so the selected-pictures adapter exists before preloaded paths are added to it.
		initOutSourcePicPaths();
	}

	/**
	 * Puts the bars in the no-selection state: hint bar shown, count text hidden.
	 */
	private void init() {
		btnJigsaw.setText(this.getResources()
				.getString(R.string.browser_to_jigsaw));
		btnJigsaw.setVisibility(View.VISIBLE);
		navTitle.setText(getResources().getString(R.string.browser_choose));
		warnBar.setVisibility(View.VISIBLE);
		tvNum.setVisibility(View.GONE);
	}

	private void findView() {
		baseView = (FrameLayout) findViewById(R.id.baseview);
		btnJigsaw = (Button) findViewById(R.id.navbar_rightbtn);
		selectedPicListView = (HorizontalListView) findViewById(R.id.pic_selected_list);
		btnBack = (ImageButton) findViewById(R.id.navbar_backbtn);
		navTitle = (TextView) findViewById(R.id.navbar_title);
		warnBar = (RelativeLayout) findViewById(R.id.warnbar);
		bottomBar = (FrameLayout)findViewById(R.id.bottombar);
		tvNum = (TextView) findViewById(R.id.num);
	}
	
	private void setStatusForChoice()
	{
		if(singleChoice)
		{
			bottomBar.setVisibility(View.GONE);
			btnJigsaw.setVisibility(View.GONE);
		}
		else
		{
			bottomBar.setVisibility(View.VISIBLE);
			btnJigsaw.setVisibility(View.VISIBLE);
		}
	}
	
	private void setClick() {
		lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The grid adapter takes the tapped folder's own picture list, so the grid shows
				// exactly that folder's pictures.
				bGridAdapter.gridPictures = JigsawData.picData.get(position)
						.getPictures();
				beListView = false;
				baseView.removeAllViews();
				baseView.addView(gv);
			}
		});

		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With nine already selected, 9 + 1 = 10 exceeds the limit and only a toast
				// appears.
				if ((selectedPicAdapter.getCount() + 1) > MAX_SELECT_ITEM) {
					Toast.makeText(BrowserActivity.this,
							R.string.cannot_select_more, Toast.LENGTH_SHORT)
							.show();
				} else {
					String thePath = bGridAdapter.gridPictures.get(position)
							.getFilePath();
					// A listed file may be gone or unreadable, so it is checked on disk and by its
					// reported bitmap size before use.
					if (!(new File(thePath).exists())) {
						Toast.makeText(
								BrowserActivity.this,
								BrowserActivity.this.getResources().getString(
										R.string.path_not_exist),
								Toast.LENGTH_LONG).show();
					} else if(Util.getBmpSize(thePath).width <= 0 || Util.getBmpSize(thePath).height <= 0)
					{
						Toast.makeText(
								BrowserActivity.this,
								BrowserActivity.this.getResources().getString(
										R.string.file_corrupt),
								Toast.LENGTH_LONG).show();
					}
					else {
						if (!singleChoice) {
							// Each tap appends an entry, so tapping the same picture twice selects
							// it twice.
							selectedPicAdapter.alSelectedPath
									.add(bGridAdapter.gridPictures.get(position));
							selectedPicAdapter.notifyDataSetChanged();
							int size = selectedPicAdapter.alSelectedPath.size();
							if (size > 0) {
								warnBar.setVisibility(View.GONE);
								if (tvNum.getVisibility() == View.GONE) {
									tvNum.setVisibility(View.VISIBLE);
								}
								
								// The count text comes from the browser_select_num format filled
								// with the current size.
								String data = BrowserActivity.this.getResources()
										.getString(R.string.browser_select_num);
								data = String.format(data, size);
								tvNum.setText(data);
							}
						} else {
							// The picture is serializable, so it travels back in the "data" extra
							// and this screen closes.
							JigsawFileStruct data = bGridAdapter.gridPictures
									.get(position);
							Intent intent = new Intent();
							intent.putExtra("data", data);
							BrowserActivity.this.setResult(RESULT_OK, intent);
							BrowserActivity.this.finish();
						}
					}
				}
			}

		});

		btnJigsaw.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fewer than two or more than nine selected shows a hint instead of opening the
				// collage screen.
				if (selectedPicAdapter.getCount() >= 2
						&& selectedPicAdapter.getCount() <= MAX_SELECT_ITEM) {

					Intent intent = new Intent();
					// onActivityResult reads the edited selection back under the same "list" key.
					intent.putExtra("list",
							(ArrayList) selectedPicAdapter.alSelectedPath);
					intent.putExtra("isInvokedByOtherApp", isInvokedByOtherApp);
					if (isInvokedByOtherApp) {
						intent.putExtra(SPECIFIED_QPIK_OUTPUT_PATH,
								outsideCallSavePath);
					}
					intent.setClass(BrowserActivity.this, JigsawActivity.class);
					// The request code lets onActivityResult recognise this launch's result.
					startActivityForResult(intent, REQUEST_CODE_FIND_PIC_CHANGE);
				} else {
					Toast.makeText(BrowserActivity.this,
							R.string.jigsaw_picnum_hint, Toast.LENGTH_LONG)
							.show();
				}
			}
		});

		selectedPicListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a thumbnail in the strip removes it; the bounds check ignores positions
				// past the list's end.
				if (position < selectedPicAdapter.alSelectedPath.size()) {
					selectedPicAdapter.alSelectedPath.remove(position);
					selectedPicAdapter.notifyDataSetChanged();

					if (selectedPicAdapter.alSelectedPath.size() > 0) {
						int size = selectedPicAdapter.alSelectedPath.size();

						String data = BrowserActivity.this.getResources()
								.getString(R.string.browser_select_num);
						data = String.format(data, size);
						tvNum.setText(data);
					} else {
						// Once the last picture is removed the screen returns to the no-selection
						// state set in init.
						warnBar.setVisibility(View.VISIBLE);
						tvNum.setVisibility(View.GONE);
					}
				}
			}

		});

		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// From a folder's grid, back returns to the folder list and sends message 1; from
				// the list it closes the screen.
				if (!beListView) {
					beListView = true;
					baseView.removeAllViews();
					baseView.addView(lv);
					mHandler.sendEmptyMessage(1);
				} else {
					BrowserActivity.this.finish();
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hardware back mirrors the navigation back button while a grid is shown and consumes the
		// key; on the list it falls through to default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && !beListView) {
			beListView = true;
			baseView.removeAllViews();
			baseView.addView(lv);
			mHandler.sendEmptyMessage(1);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void initHandler() {
		// Created on the UI thread, so messages posted from the scan thread are handled on that
		// thread, where adapters may be notified.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// folder list data loaded
				case QpikMessage.MSG_BROWSER_DATA_READY: {
					bListAdapter.notifyDataSetChanged();
				}
					break;
				// picture grid needs refresh
				case 1:
					bGridAdapter.notifyDataSetChanged();
					break;
				}
			}
		};
	}

	private static final int REQUEST_CODE_FIND_PIC_CHANGE = 0x1000;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_FIND_PIC_CHANGE
				&& resultCode == RESULT_OK && data != null) {

			// The returned list replaces the adapter's list object outright, after the old one is
			// cleared.
			ArrayList array = (ArrayList) data
					.getSerializableExtra("list");
			int size = array.size();
			selectedPicAdapter.alSelectedPath.clear();
			selectedPicAdapter.alSelectedPath = array;
			selectedPicAdapter.notifyDataSetChanged();
			// The count text is refreshed only when pictures remain.
			if (size > 0) {
				warnBar.setVisibility(View.GONE);
				if (tvNum.getVisibility() == View.GONE) {
					tvNum.setVisibility(View.VISIBLE);
				}
				
				String txt = getResources().getString(
						R.string.browser_select_num);

				txt = String.format(txt, size);
				tvNum.setText(txt);
			}
			
			// When another app launched this screen and the collage was finished, the returned
			// output path is handed straight back and this screen closes.
			if (isInvokedByOtherApp
					&& data.getBooleanExtra("doneCollege", false)) {
				String path = data.getStringExtra(SPECIFIED_QPIK_OUTPUT_PATH);
				callbackInvokingApp(path);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initOutSourcePicPaths() {
		
		Intent intent = getIntent();
		String action = intent.getAction();
		Util.DisplayInfo("InvokedByOtherApp action is: " + action);

		// Only the collage action switches on external mode; any other launch leaves the flags at
		// their defaults.
		if (INTENT_QPIK_ACTION_COLLEGE.equals(action)) {
			isInvokedByOtherApp = true;

			String[] picPaths = intent.getStringArrayExtra(
					INTENT_QPIK_INPUT_PATHS);
			outsideCallSavePath = intent
					.getStringExtra(SPECIFIED_QPIK_OUTPUT_PATH);

			if (picPaths != null && picPaths.length > 0) {
			
				// Null entries are skipped and the loop stops with a toast once nine are held, so
				// for twelve paths the first nine are kept.
				for (String path : picPaths) {
					if (path != null) {

						if ((selectedPicAdapter.getCount() + 1) > MAX_SELECT_ITEM) {
							Toast.makeText(this,
									R.string.cannot_select_more,Toast.LENGTH_SHORT)
									.show();
							break;
						} else {
							// Preloaded pictures carry only a path; their id stays at the default
							// zero.
							JigsawFileStruct tempPic = new JigsawFileStruct();
							tempPic.setFilePath(path);
							selectedPicAdapter.alSelectedPath.add(tempPic);
						}
					}
				}
				
				selectedPicAdapter.notifyDataSetChanged();
				warnBar.setVisibility(View.GONE);
				if (tvNum.getVisibility() == View.GONE) {
					tvNum.setVisibility(View.VISIBLE);
				}

				String txt = getResources().getString(
						R.string.browser_select_num);
				txt = String.format(txt, selectedPicAdapter.alSelectedPath.size());
				tvNum.setText(txt);
			}
		}

	}

	/**
	 * Returns the output path to the launching app under the key it supplied, then closes.
	 */
	protected void callbackInvokingApp(String imgPath) {
		
		Intent result = new Intent();
		result.putExtra(SPECIFIED_QPIK_OUTPUT_PATH, imgPath);
		BrowserActivity.this.setResult(RESULT_OK, result);
		BrowserActivity.this.finish();
	}
}
