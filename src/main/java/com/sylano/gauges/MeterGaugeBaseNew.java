/*
 * A two-row meter panel: the top row pairs a value view with a details view, and the bottom row
 * pairs a history list with a second details view, all views coming from subclass factory methods.
 * setFile loads a comma-separated history file from app-private storage, creating it with the text
 * Empty when missing, parses it into GaugeReading objects, fills the sorted list and passes the
 * first reading to the subclass's showDetails.
 */
package com.sylano.gauges;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

public abstract class MeterGaugeBaseNew extends LinearLayout {
	final int kindOne = 1;
	final int kindTwo = 2;
	final int kindThree = 3;
	final int kindFour = 4;
	private int selectedIndex = 0;
	double startValue = 0;
	double endValue = 0;
	KeyValuesView valueView;
	DetailsView detailsView;
	DetailsView secondDetailsView;
	TextView statusLabel = null;
	ToggleButton toggleButton = null;
	FileOutputStream outputStream = null;
	FileInputStream inputStream = null;
	String fileName = "Base.txt";
	/**
	 * Null until a file with readings is parsed; a file holding exactly Empty leaves it unchanged,
	 * so subclasses must handle null.
	 */
	protected ArrayList history = null;
	HistoryView historyView;
	public final HistoryComparator historyComparator = new HistoryComparator(this);
	/**
	 * Called twice while building the layout; each call must return a new view, since Android
	 * rejects adding a view that already has a parent.
	 */
	protected abstract DetailsView createDetailsView();
	protected abstract KeyValuesView createValueView();
	Context context = null;
	
	protected abstract void showDetails(GaugeReading reading);
	
	protected abstract void showEmptyDetails();
	
	protected abstract void initDetailLabels();
	
	public MeterGaugeBaseNew(Context context) {
		super(context);
		// buildLayout runs inside a subclass's constructor chain, so subclass factory and label
		// overrides run before the subclass's own field initializers; it uses getContext because
		// the context field is assigned only afterwards.
		this.buildLayout();
		this.context = context;
	}
	
	public MeterGaugeBaseNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.buildLayout();
		this.context = context;
	}

	/**
	 * Every row and every child within a row carries weight 1, so the two rows split the height
	 * evenly and each row's two views split its width.
	 */
	private void buildLayout() {
		this.setOrientation(VERTICAL);
		LinearLayout.LayoutParams mainParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mainParams.weight = 1;
		mainParams.setMargins(5, 0, 5, 0);
		LinearLayout topLayout = new LinearLayout(getContext());
		topLayout.setLayoutParams(mainParams);
		topLayout.setOrientation(HORIZONTAL);
		valueView = createValueView();
		detailsView = createDetailsView();
		valueView.setBackgroundResource(com.fenvolio.sharedcontrols.DrawableIds.key);
		detailsView.setBackgroundResource(com.fenvolio.sharedcontrols.DrawableIds.details);
		// Must follow createDetailsView, since it sets labels on detailsView.
		initDetailLabels();
		LinearLayout.LayoutParams kvParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		kvParams.weight = 1;
		kvParams.setMargins(0, 0, 0, 5);
		valueView.setLayoutParams(kvParams);
		kvParams.setMargins(5, 0, 0, 5);
		detailsView.setLayoutParams(kvParams);
		topLayout.addView(valueView);
		topLayout.addView(detailsView);
		this.addView(topLayout);
		//Bottom
		LinearLayout bottomLayout = new LinearLayout(getContext());
		bottomLayout.setBackgroundResource(com.fenvolio.sharedcontrols.DrawableIds.bottom);
		LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		bottomParams.weight = 1;
		bottomParams.setMargins(5, 5, 5, 0);
		bottomLayout.setLayoutParams(bottomParams);
		bottomLayout.setOrientation(HORIZONTAL);
		secondDetailsView = createDetailsView();
		historyView = new HistoryView(getContext());
		LinearLayout.LayoutParams secondDetailsParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		secondDetailsParams.weight = 1;
		secondDetailsParams.topMargin = 5;
		secondDetailsView.setLayoutParams(secondDetailsParams);
		secondDetailsView.rowHeight = 25;
		LinearLayout.LayoutParams historyParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		historyParams.weight = 1;
		historyParams.setMargins(9, 15, 3, 15);
		historyView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		historyView.setLayoutParams(historyParams);
		bottomLayout.addView(historyView);
		bottomLayout.addView(secondDetailsView);
		this.addView(bottomLayout);		
	}
	
	boolean loaded = false;
	
	/**
	 * When the file is missing it is created holding Empty and loadFile calls itself once to read
	 * it back; the return then skips the read path for the outer call, whose stream was never
	 * opened.
	 */
	private void loadFile(){
		try {
			inputStream = getContext().openFileInput(fileName);
		} catch (FileNotFoundException e1) {
			try {					//create the file and save
				outputStream = getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
				outputStream.write("Empty".getBytes());
				outputStream.close();
				loadFile();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				e1.printStackTrace();
			}
			
			return;
		}
		try {
			inputStream.available();
			parseHistory();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			inputStream.close();
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
	

	/**
	 * The file is read byte by byte, each byte taken as one char; content exactly equal to Empty
	 * shows the empty details and returns false without touching history.
	 */
	private boolean parseHistory() throws IOException{
		StringBuffer sb = new StringBuffer("");
        int ch = 0;
        while (true) {
            ch = inputStream.read();
            if (ch == -1) break;  // check for eof
            sb.append((char) ch);
        }
        String input = new String(sb);
        if(input.contentEquals("Empty")){
        	showEmptyDetails();
        	return false;
        }
		String[] fields = input.split(",");
		history = new ArrayList();
		// Each reading uses nine fields, four label/value pairs then a date; a trailing incomplete
		// group is dropped, so 18 fields give two readings and 17 give one.
		for(int i = 0; i + 8 < fields.length; i += 9){
			GaugeReading reading = new GaugeReading(this);
			reading.firstLabel = fields[i + 0].trim();
			reading.firstValue = fields[i + 1];
			reading.secondLabel = fields[i + 2].trim();
			reading.secondValue = fields[i + 3];
			reading.thirdLabel = fields[i + 4].trim();
			reading.thirdValue = fields[i + 5];
			reading.fourthLabel = fields[i + 6].trim();
			reading.fourthValue = fields[i + 7];
			
			try{
				// The date must match year-month-day hour:minute:second plus a zone name, parsed
				// with US locale; anything else gets a fixed fallback date.
				reading.date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US).parse(fields[i + 8].trim());
			}catch(Exception e){
				reading.date = new Date(1900, 1, 1, 1, 1, 1);
			}
			history.add(reading);
		}
		// After sorting with historyComparator, the first reading is checked and its details are
		// shown; with no complete reading the empty labels are shown.
		Collections.sort(history, historyComparator);
		historyView.setHistoryList(history);
		// Listeners are installed anew on each parse, replacing earlier ones.
		historyView.setOnItemClickListener(new HistoryItemClickListener(this));
		historyView.setOnItemLongClickListener(new SortLongClickListener(this));
		historyView.setItemChecked(0, true);
		showDetails(history.isEmpty() ? null : (GaugeReading)history.get(0));	
		return true;
	}

	/**
	 * Loads and displays the file at once, so the views must already be built; the name is
	 * resolved within the app's private files directory.
	 */
	public void setFile(String newValue) {
		fileName = newValue;
		loadFile();
	}

	public void setStatusLabel(TextView label) {
		statusLabel = label;
	}

	public void setToggleRef(ToggleButton button) {
		toggleButton = button;
	}
}
