/*
 * Shows a full-screen dialog for choosing a place: a search box above a list that shows either a
 * default list (nearby place, onboarding tip, saved places) or search results. Each text change
 * posts a message to a main-thread handler, delayed 500 ms unless the text is empty. The handler
 * runs a repository search, and its callback rebuilds the list only for the latest query. Every
 * rebuild binds Item rows through a fresh ItemAdapter, and their click listeners call back into
 * the static helpers here. selectPlace closes the dialog by popping the back stack entry that show
 * added.
 */
package weather.components.places2;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rainbreak.apps.weather.base.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.lifecycle.LifetimeDialogFragment;
import app.lifecycle.LifetimeModel;
import app.lifecycle.LifetimeOwner;
import weather.components.places.Place;
import weather.components.places.PlacesRepository;
import weather.components.places.PlacesViewModel;

public final class AddPlacesFragment extends LifetimeDialogFragment {
	/**
	 * Does nothing when a fragment with this tag is already attached, so repeated taps open only
	 * one dialog. The transaction goes on the back stack, which lets popBackStack and the back key
	 * close the dialog.
	 */
	public static void show(FragmentManager manager) {
		if (manager.findFragmentByTag("FragmentAddPlaces.Tag") == null) {
			AddPlacesFragment fragment = new AddPlacesFragment();
			fragment.setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

			FragmentTransaction transaction = manager.beginTransaction();
			transaction.addToBackStack("FragmentAddPlaces.Open");
			fragment.show(transaction, "FragmentAddPlaces.Tag");
		}
	}

	private ListView listView;
	private TextView emptyText;

	/**
	 * Main-thread handler whose message what 1 carries the query string; it is created in
	 * onCreate, so it exists before onCreateView attaches the watchers that post to it.
	 */
	private Handler handler;
	// The text of the latest search message; results for other text are dropped.
	private String latestQuery;

	/**
	 * Package-private so the row listeners can reach it; set in onCreate, as is locationStore,
	 * which receives the pinned place.
	 */
	PlacesRepository placeStore;
	PlacesViewModel locationStore;

	private final Handler.Callback messageCallback = new Handler.Callback() {
		@Override
		public final boolean handleMessage(final Message message) {
			if (message.what == 1) {
				final String query = (String) message.obj;
				// Records the query before searching, so a slower result for older text fails the
				// check in onResult.
				latestQuery = query;

				PlacesRepository.PlacesCallback callback = new PlacesRepository.PlacesCallback() {
					@Override
					public final void onResult(final List<Place> places) {
						// The result is dropped unless the fragment is still added and its query is
						// still the latest one searched.
						if (AddPlacesFragment.this.isAdded() && query.equals(latestQuery)) {
							if (query.isEmpty()) {
								emptyText.setText("");
								showDefaultList(AddPlacesFragment.this);
							} else {
								emptyText.setText(String.format("No matches for \"%s\"", query));
								showSearchResults(AddPlacesFragment.this, places, query);
							}
						}
					}
				};

				// The search uses trimmed text, but results are compared against the untrimmed
				// query. Whitespace-only text such as "  " skips the search and goes straight to
				// an empty result, which shows the no-matches text rather than the default list.
				String trimmedQuery = query.trim();
				if (trimmedQuery.length() > 0) {
					PlacesRepository.SearchTask task = new PlacesRepository.SearchTask(placeStore, trimmedQuery, callback);
					task.execute(placeStore);
				} else {
					callback.onResult(new ArrayList<Place>());
				}

				// Returning true marks the message as handled; other what values fall through to
				// false.
				return true;
			}
			return false;
		}
	};

	/**
	 * The heading is added only when there are results. An empty list leaves the adapter empty, so
	 * the ListView shows emptyText instead. Each result row selects its own place when tapped.
	 */
	static void showSearchResults(AddPlacesFragment fragment, List places, String query) {
		List items = new ArrayList<>();

		if (!places.isEmpty()) {
			items.add(new HeadingItem(String.format("Locations matching \"%s\"", query)));
		}

		for (Object o : places) {
			Place result = (Place) o;
			Item item = new AddressItem(result);
			item.clickListener = new SelectPlaceListener(fragment, result);
			items.add(item);
		}

		ItemAdapter adapter = new ItemAdapter(fragment.getActivity());
		adapter.addAll(items);

		// Each search replaces the adapter rather than updating the old one.
		fragment.listView.setAdapter(adapter);
	}

	/**
	 * A null place adds nothing to the repository but is still passed on to setPinnedPlace.
	 */
	static void selectPlace(AddPlacesFragment fragment, Place place) {
		if (place != null) {
			fragment.placeStore.addPlace(place);
		}

		fragment.locationStore.setPinnedPlace(place);
		// Pops the entry that show added, which closes this dialog.
		fragment.getFragmentManager().popBackStack();
	}

	static void showDefaultList(AddPlacesFragment fragment) {
		List items = new ArrayList<>();
		// The adapter is created before the items so the onboarding and delete listeners can hold
		// the adapter they remove rows from.
		ItemAdapter adapter = new ItemAdapter(fragment.getActivity());

		Place current = fragment.placeStore.currentPlaceLive.getValue();
		// The nearby row appears only when the repository's current place has a value; tapping it
		// selects null, not this place.
		if (current != null) {
			Item currentLocationItem = new CurrentLocationItem(fragment, current);
			currentLocationItem.clickListener = new CurrentLocationClickListener(fragment);
			items.add(currentLocationItem);
		}


		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getContext());
		// The tip stays until DismissOnboardingListener stores true under this key.
		if (!preferences.getBoolean("Places.Search.Onboarding.Dismissed", false)) {
			Item onboardingItem = new OnboardingItem();
			onboardingItem.clickListener = new DismissOnboardingListener(fragment, adapter, onboardingItem);
			items.add(onboardingItem);
		}

		List<Place> places = new ArrayList<>();
		// Sorting happens on this local list, so the repository's own list order is left alone.
		fragment.placeStore.copyPlaces(places);

		List previousAddresses = new ArrayList();

		// Sorted by display name, e.g. "Berlin" before "Paris".
		Collections.sort(places, new AddressComparator());
		for (Place place : places) {
			EditableAddressItem addressItem = new EditableAddressItem(place);
			addressItem.clickListener = new SelectAddressListener(fragment, place);
			previousAddresses.add(addressItem);
		}

		// The heading is added only when at least one saved place exists.
		if (!places.isEmpty()) {
			items.add(new HeadingItem("Previous locations"));
			items.addAll(previousAddresses);
		}

		// Delete listeners are attached after the rows exist because each one needs its own row to
		// remove. This runs before setAdapter, so no row is bound without one.
		for (Object o : previousAddresses) {
			EditableAddressItem addressItem = (EditableAddressItem) o;
			addressItem.deleteListener = new RemoveAddressListener(fragment, addressItem, adapter);
		}

		adapter.addAll(items);
		// All items are added before setAdapter because ListView reads getViewTypeCount when the
		// adapter is set.
		fragment.listView.setAdapter(adapter);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the dialog's content
		View dialogView = inflater.inflate(R.layout.fragment_add_places, container, false);

		listView = (ListView) dialogView.findViewById(R.id.fragment_add_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Rows without a click listener, such as headings, are ignored; the adapter also
				// reports them as disabled.
				Item item = (Item) parent.getItemAtPosition(position);
				if (item.clickListener != null) {
					item.clickListener.onClick(view);
				}
			}
		});

		emptyText = (TextView) dialogView.findViewById(R.id.fragment_add_empty);
		emptyText.setText("");

		listView.setEmptyView(emptyText);
		final EditText textBox = (EditText) dialogView.findViewById(R.id.fragment_add_text);
		final ImageView clearButton = (ImageView) dialogView.findViewById(R.id.fragment_add_clear);

		textBox.addTextChangedListener(new TextWatcher() {
			@Override
			public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public final void onTextChanged(CharSequence s, int start, int before, int count) {
				boolean textEmpty = TextUtils.isEmpty(s);

				// The clear button is shown only while there is text.
				clearButton.setVisibility(textEmpty ? View.GONE : View.VISIBLE);

				// Wait for typing to pause before searching
				handler.removeMessages(1);
				// Each change cancels the pending search, so only text left unchanged for 500 ms
				// is searched; typing "Rome" quickly issues one search. Cleared text is sent at
				// once, so the default list returns without delay.
				if (!textEmpty) {
					handler.sendMessageDelayed(Message.obtain(handler, 1, s.toString()), 500);
				} else {
					handler.sendMessage(Message.obtain(handler, 1, ""));
				}
			}

			@Override
			public final void afterTextChanged(Editable s) {
			}
		});

		textBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					// The search key skips the delay and first cancels any pending debounced
					// message, so the same text is not searched twice.
					handler.removeMessages(1);
					if (v.getText() != null) {
						handler.sendMessage(Message.obtain(handler, 1, v.getText().toString()));
					}
					return true;
				}
				return false;
			}
		});

		// If the watcher fires for this, the empty query it posts loads the default list.
		textBox.setText("");
		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View view) {
				textBox.setText("");
			}
		});

		dialogView.findViewById(R.id.fragment_add_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// Closes the dialog through the back stack, as selectPlace does.
				getFragmentManager().popBackStack();
			}
		});

		return dialogView;
	}

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.handler = new Handler(Looper.getMainLooper(), messageCallback);

		// The host context must implement LifetimeOwner, or this cast throws.
		LifetimeOwner parent = (LifetimeOwner) getContext();
		this.placeStore = LifetimeModel.get(parent, PlacesRepository.class);
		this.locationStore = LifetimeModel.get(parent, PlacesViewModel.class);
	}

	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.getWindow().setWindowAnimations(R.style.DialogFragmentFadeAnimations);
		// Keeps the keyboard up while the dialog is open so typing can start at once.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		return dialog;
	}

	@Override
	public final void onDestroyView() {
		// Cancels a debounced search that would otherwise run after the views are gone; results
		// already in flight are dropped by the isAdded check.
		handler.removeMessages(1);
		super.onDestroyView();
	}
}
