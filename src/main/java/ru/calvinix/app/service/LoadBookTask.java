/*
 * Fetches a book's web page in the background, scrapes its metadata and an embedded JSON track
 * list, then on the main thread loads the tracks into the service's playlist and stores the book
 * in a Realm database. doInBackground fills the instance fields (reader, author, series, size,
 * title, category, cover, id, songList, playsongs, serials), and onPostExecute reads them
 * afterwards, so the AsyncTask order of the two calls is required. Resume points are read from and
 * written to mediaService.mSettings under keys built from a book id plus a suffix. The callback
 * gets true only when at least one track was parsed.
 */
package ru.calvinix.app.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.calvinix.app.data.MediaItem;
import ru.calvinix.app.data.Samples.Sample;
import ru.calvinix.app.helper.Navigator;
import ru.calvinix.app.model.Playsong;
import ru.calvinix.app.model.Serial;
import ru.calvinix.app.model.Song;
import ru.calvinix.app.model.book;

/**
 * One instance loads one book; results travel from the background thread to onPostExecute through
 * mutable fields that are never reset, which fits AsyncTask's one execution per instance.
 */
public class LoadBookTask extends AsyncTask<Void, Integer, MediaService.State> {

	private final MediaService mediaService;
	private final String bookId;
	private final String url;
	private final MediaService.Callback callback;
	private Element link = null;
	/**
	 * Stays null until onInit builds it, just before the Realm save.
	 */
	private RealmConfiguration myConfig;
	private String html = null;
	private String urlImage = "";
	private String cikle = "";
	private String urlCikle = "";
	/**
	 * The default "Чтец" also means no reader link was found; the label cleanup below checks for
	 * it and every reader failure path restores it.
	 */
	private String deklamator = "Чтец";
	private String urlRazdel = "";
	private String razdel = "";
	private String autor = "";
	private String autorUrl = "";
	private String deklamatorUrl = "";
	private String title = "";
	private String fulltextimetplay = "";
	/**
	 * songList feeds the playback queue, while playsongs collects the matching Playsong objects
	 * for the Realm record; both are appended per track in the same try.
	 */
	private ArrayList songList = new ArrayList();
	private RealmList playsongs = new RealmList();
	private final Navigator nav;
	/**
	 * Holds series and other-voice entries for the stored book; header entries carry an empty URL.
	 */
	private RealmList serials = new RealmList();
	private RealmList feeds = new RealmList();

	/**
	 * Starts as bookId, may fall back to the URL tail, and may become "book" plus the JSON id; it
	 * keys both the settings lookup and the Realm record.
	 */
	private String id = "";
	private String size = "";
	private String kratkoe = "";

	public LoadBookTask(MediaService mediaService, String id, String url, MediaService.Callback callback) {
		this.mediaService = mediaService;
		this.bookId = id;
		this.url = url;
		this.callback = callback;
		// The Navigator is taken here, on the caller's thread, and reused by doInBackground for
		// the page fetch.
		nav 		= Navigator.getInstance(mediaService.getApplicationContext());
	}

	@Override
	protected MediaService.State doInBackground(Void... params) {

		try {

			id = bookId;
			// "?nomobile=1" is appended to the trimmed URL; a null or empty response skips all
			// parsing and the service's unchanged state is returned.
			html = nav.get(url.trim() + "?nomobile=1");
			if(html != null && !html.isEmpty()) {

				// analyze the contents
				try { link = Jsoup.parse(html).body(); } catch (Exception e) {}
				if(link != null) {
					ArrayList<Element> el = null;
					// The same block selector is scanned twice: here for the "Читает" and "Автор"
					// rows, later for the "Время" row.
					try { el = link.select("div._8f5765"); } catch (Exception e) {}
					try {
					    Element descEl = link.select("[itemprop=description]").first();
					    if (descEl != null && descEl.hasText()) kratkoe = descEl.text();
				    } catch (Exception e) {}
					if(el != null) {
						try {
							for (Element ell : el) {
								String text = "";
								try { text = ell.text(); } catch (Exception e) {}
								if(!TextUtils.isEmpty(text)) {
									// A row is matched by its label text; its first link gives the
									// name and, through changeUrl, the href. A failure inside a
									// row restores that field's default.
									if (text.contains("Читает")) {
									    Element elLink = null;
									    try { elLink = ell.select("a").first(); } catch (Exception e) {}
										if (elLink != null) {
											try {
												deklamator = elLink.text();
												deklamatorUrl = mediaService.changeUrl(elLink.attr("href"));
											} catch (Exception e) {
												deklamatorUrl = "";
												deklamator = "Чтец";
											}
										}
									} else if (text.contains("Автор")) {
	                                    Element elLink = null;
	                                    try { elLink = ell.select("a").first(); } catch (Exception e) {}
	                                    if (elLink != null) {
	                                        try {
	                                            autor = elLink.text();
	                                            autorUrl = mediaService.changeUrl(elLink.attr("href"));
	                                        } catch (Exception e) {
	                                            autor = "";
	                                            autorUrl = "";
	                                        }
	                                    }
	                                }
								}
							}
						} catch (Exception e) {
							deklamator = "Чтец";
						}
					}

					// strip the label unless it is the default reader name
					if(!TextUtils.isEmpty(deklamator) && !deklamator.contains("Чтец")) {
						try {
							deklamator = deklamator.replace("Читает:", "").trim();
						} catch (Exception e) {
							deklamator = "Чтец";
						}
					}

					// find series
					el = null;
					try { el = link.select("div._40d1c3"); } catch (Exception e) {}
					if(el != null && !el.isEmpty()){
						for (Element ell : el) {
							String text = "";
							try { text = ell.text(); } catch (Exception e) {}
							if(TextUtils.isEmpty(text)) continue;
							// Only the first "Серия" row counts because of the break; cikle and
							// urlCikle stay empty when that row has no link.
							if(text.contains("Серия")){

								// сохраняем цикл
								try { cikle = ell.select("a").first().text(); } catch (Exception e) {}
								try {
									String urlC = ell.select("a").first().attr("href");
									if(!TextUtils.isEmpty(urlC)) urlCikle = mediaService.changeUrl(urlC);
								} catch (Exception e) {}

								break;
							}
						}
					}

					// сохраняем размер
					long sizeData = 0;
					String sizeInside = "";
					try { sizeInside = link.select("div#total_size").text(); } catch (Exception e) {}
					if(!TextUtils.isEmpty(sizeInside)) { try { sizeInside = sizeInside.trim(); } catch (Exception e) {} }
					// The text must be a bare integer byte count, e.g. "52428800" is passed to
					// humanReadableByteCount; any other text leaves size as "".
					if(!TextUtils.isEmpty(sizeInside)) { try { sizeData = Long.parseLong(sizeInside); } catch (Exception e) {} }
					if(sizeData > 0){
						try {
							size = MediaService.humanReadableByteCount(sizeData);
						}catch (Exception e){
							size = "";
						}
					}

					Element sentences = null;
					Elements otherVoices = null;
					Element serialFirst = null;
					Elements serialList = null;

					// The title is read here already, as the other voices below are named after it.
					try { sentences = link.select("div._c10a44").first(); if(sentences != null && sentences.hasText()) title = sentences.text(); } catch (Exception e) {}

					// check is not empty
					try {
						// With a series block that has numbered parts, voices go under "Серия и
						// другая озвучка:" followed by the series; otherwise only voices are
						// listed under "В другой озвучке:".
						sentences = link.select("div._79758c._49d1b4").first();
						if(sentences != null){

							// check exist serial
							serialFirst = sentences.select("div._40d1c3").first();
							serialList = sentences.select("div._0a3ec5");
							if (serialFirst != null && serialList != null && serialList.size() > 0) {

								// check exist other voice book
								try {
									otherVoices = link.select("[data-type=other-voice]");
									if (otherVoices != null && !otherVoices.isEmpty()) {
										serials.add(new Serial("Серия и другая озвучка:", ""));
										for (Element is : otherVoices) {
											String voice = "";
											String book = "";
											try { voice = is.select("[data-type=other-voice-reader]").first().text(); } catch (Exception e) {}
											try { book = is.select("[data-type=other-voice-book]").first().attr("href"); } catch (Exception e) {}
											if (!TextUtils.isEmpty(voice) && !TextUtils.isEmpty(book)) {
												String title = this.title;
												if(!TextUtils.isEmpty(title)){
													try { title = title.substring(0, title.indexOf("(читает")); } catch (Exception e) {}
												}
												if(TextUtils.isEmpty(title)) title = this.title;
												try { serials.add(new Serial(title + " (читает " + voice + ")", mediaService.changeUrl(book))); } catch (Exception e) {}
											}
										}
									}
								} catch (Exception e) {}
								try {
									// The series header text comes first; parts with a link get a
									// normalized URL, parts without one an empty URL, and blank
									// parts are dropped.
									serials.add(new Serial(serialFirst.text(), ""));
									if (serialList != null && !serialList.isEmpty()) {
										for (Element is : serialList) {
											String titlePart = "";
											String urlPart = "";
											try { titlePart = is.text().trim(); } catch (Exception e) {}
											try { urlPart = is.select("a").first().attr("href").trim(); } catch (Exception e) {}
											if (!urlPart.isEmpty() && !titlePart.isEmpty())
												serials.add(new Serial(titlePart, mediaService.changeUrl(urlPart)));
											else if (!titlePart.isEmpty())
												serials.add(new Serial(titlePart, ""));
										}
									}
								} catch (Exception e) {}
							} else {

								// check exist other voice book
								try {
									otherVoices = link.select("[data-type=other-voice]");
									if (otherVoices != null && !otherVoices.isEmpty()) {
										serials.add(new Serial("В другой озвучке:", ""));
										for (Element is : otherVoices) {
											String voice = "";
											String book = "";
											try { voice = is.select("[data-type=other-voice-reader]").first().text(); } catch (Exception e) {}
											try { book = is.select("[data-type=other-voice-book]").first().attr("href"); } catch (Exception e) {}
											if (!TextUtils.isEmpty(voice) && !TextUtils.isEmpty(book)) {
												String title = this.title;
												if(!TextUtils.isEmpty(title)){
													try { title = title.substring(0, title.indexOf("(читает")); } catch (Exception e) {}
												}
												if(TextUtils.isEmpty(title)) title = this.title;
												try { serials.add(new Serial(title + " (читает " + voice + ")", mediaService.changeUrl(book))); } catch (Exception e) {}
											}
										}
									}
								} catch (Exception e) {}
							}
						}else{

							// check exist other voice book
							try {
								otherVoices = link.select("[data-type=other-voice]");
								if (otherVoices != null && !otherVoices.isEmpty()) {
									serials.add(new Serial("В другой озвучке:", ""));
									for (Element is : otherVoices) {
										String voice = "";
										String book = "";
										try { voice = is.select("[data-type=other-voice-reader]").first().text(); } catch (Exception e) {}
										try { book = is.select("[data-type=other-voice-book]").first().attr("href"); } catch (Exception e) {}
										if (!TextUtils.isEmpty(voice) && !TextUtils.isEmpty(book)) {
		                                    String title = this.title;
		                                    if(!TextUtils.isEmpty(title)){
		                                        try { title = title.substring(0, title.indexOf("(читает")); } catch (Exception e) {}
		                                    }
		                                    if(TextUtils.isEmpty(title)) title = this.title;
		                                    try { serials.add(new Serial(title + " (читает " + voice + ")", mediaService.changeUrl(book))); } catch (Exception e) {}
		                                }
									}
								}
							} catch (Exception e) {}
						}
					} catch (Exception e) {}

					// playing time "Время"
					el = null;
					try { el = link.select("div._8f5765"); } catch (Exception e) {}
					if(el != null && !el.isEmpty()){
						for (Element ell : el) {
							String text = "";
							try { text = ell.text(); } catch (Exception e) {}
							if(TextUtils.isEmpty(text)) continue;
							if(text.contains("Время")){

								// ownText leaves out text of child elements; after removing
								// "Время:" no trim is applied, so a leading space can stay in
								// fulltextimetplay.
								try { text = ell.ownText(); } catch (Exception e) {}
								if(!TextUtils.isEmpty(text)){
									try { text = text.replace("Время:", ""); } catch (Exception e) {}
								}
								fulltextimetplay = text;

								break;
							}
						}
					}

					try {
						// The title is read again; if this throws, the title is cleared rather
						// than kept from the earlier read.
						sentences = link.select("div._c10a44").first();
						if(sentences != null && sentences.hasText()) title = sentences.text();
					}catch (Exception e){
						title = "";
					}

					// name of category book and link to
					Element category = null;
					// Only the first anchor directly inside the category block is used.
					try { category = link.selectFirst("div._7e215f > a"); } catch (Exception e) {}
					if(category != null){
						try {
							razdel = category.text();
						}catch (Exception e){
							razdel = "";
						}
						String categ = "";
						try { categ = category.attr("href"); } catch (Exception e) {}
						if(!TextUtils.isEmpty(categ)){
							urlRazdel = mediaService.changeUrl(categ);
						}
					}

					try {

						// Any missing element throws here and leaves urlImage as "".
						urlImage = link.select("div._306524 > img").first().attr("src");
						urlImage = mediaService.changeUrl(urlImage);
					}catch (Exception e){
						urlImage = "";
					}
					if(TextUtils.isEmpty(id)) {
						// получаем id
						try { id = url.substring(url.lastIndexOf("/") + 1).trim(); } catch (Exception e) {}
					}

					// finding json on page
					sentences = link.select("div._d7eb6b").first().nextElementSibling();
					if(sentences != null){
						String pageHtml = "";
						String jss = "";
						try { pageHtml = sentences.html(); } catch (Exception e) {}
						// Slices from the first {"id" to the last closing brace inclusive; if
						// either is missing, substring throws, jss stays "" and no playlist is
						// built.
						try { jss = pageHtml.substring(pageHtml.indexOf("{\"id\""), pageHtml.lastIndexOf("}") + 1).trim(); } catch (Exception e) {}
						if(!TextUtils.isEmpty(jss)) {

							// json exists, build the playlist of the book
							JSONObject objBook;
							String urlString = "";

							try {

								objBook = new JSONObject(jss);
								if(!TextUtils.isEmpty(id) && !objBook.isNull("id")) {
									// Runs only when id is already non-empty; e.g. JSON id 4711
									// gives "book4711".
									try { id = "book" + objBook.getInt("id"); } catch (Exception e) {}
								}
								if(!objBook.isNull("mp3_url_prefix")) {

									try {
										urlString = objBook.getString("mp3_url_prefix");
									}catch (Exception e){}
									if (!TextUtils.isEmpty(urlString)) {
										if (!urlString.startsWith("http")) {
											if (urlString.startsWith("//")) {
												urlString = "https:" + urlString;
											} else if (urlString.startsWith("/")) {
												urlString = "https:/" + urlString;
											} else {
												urlString = "https://" + urlString;
											}
										}
										if (!urlString.endsWith("/")) urlString = urlString + "/";
									}
								}
								// Without tracks or a usable prefix, returns early, so the
								// INITIALIZED update below is skipped.
								if(objBook.isNull("tracks") || TextUtils.isEmpty(urlString)) return mediaService.mCurrentState;

								JSONArray arr = objBook.getJSONArray("tracks");
								if(arr != null && arr.length() > 0) {
									// Each track is a JSON array: index 0 id, 1 title, 2 duration,
									// 4 file path; a missing part leaves 0 or "".
									for (int trac = 0; trac < arr.length(); trac++) {

										int duration = 0;
										int idSong = 0;
										try { duration = arr.getJSONArray(trac).getInt(2); } catch (Exception e) {}
										try { idSong = arr.getJSONArray(trac).getInt(0); } catch (Exception e) {}

										String file = "";
										String urlSong = "";
										try {
											file = arr.getJSONArray(trac).getString(4);
										}catch (Exception e){}
										if(!TextUtils.isEmpty(file)) {
										    if(file.startsWith("/")) file = file.replaceFirst("/", "");
											urlSong = urlString + file;
										}

										String title = "";
										try { title = arr.getJSONArray(trac).getString(1); } catch (Exception e) {}
										// Title fallback is the file path, then the page title
										// plus the zero-based index, e.g. "Book 0" for the first
										// track.
										if(TextUtils.isEmpty(title)){
											if(!TextUtils.isEmpty(file)) {
												title = file;
											}else{
												title = this.title + " " + String.valueOf(trac);
											}
										}

										try {
	                                        // Song gets the 1-based number; Playsong gets both the
	                                        // zero-based index and the 1-based number.
	                                        songList.add(new Song(duration, idSong, trac + 1, urlSong, title, deklamator, urlImage));

											playsongs.add(new Playsong(duration, trac, trac + 1, urlSong, title, deklamator, urlImage, file, idSong));
										} catch (Exception e) {}
									}
								}

							}catch (Exception e){}
						}
					}
				}
			}

		} catch (Exception e) { }

		// The state becomes INITIALIZED only when a track was parsed; otherwise the service's
		// previous state is returned as is.
		if(!songList.isEmpty() && songList.size() > 0){
			mediaService.mCurrentState = MediaService.State.INITIALIZED;
		}

		return mediaService.mCurrentState;
	}

	/**
	 * Runs on the main thread; when tracks exist it swaps the playlist, restores the resume point
	 * and saves the book, and the callback is invoked in every case.
	 */
	@Override
	protected void onPostExecute(MediaService.State s) {

		// set lists
		if(songList.size() > 0){
			List<MediaItem> queue = new LinkedList<>();
			// Each Song becomes a MediaItem whose Sample also carries bookId, the page title and
			// songList.size() as total; an item that fails is dropped, so the queue can be shorter
			// than that total.
			for(Song item: (ArrayList<Song>) songList){
				try {
					MediaItem mm = new MediaItem(
							new Sample(
									bookId,
									title,
									item.getTitle(),
									item.getUrlBook(),
									item.getArtist(),
									item.getNumberBook(),
									item.getUrlImage(),
									songList.size(),
									item.getDuration(),
									item.getId()
							));
					queue.add(mm);
				}catch (Exception e){}
			}

			int songSpisok = 0;
			int songPosit = 0;
			if(mediaService.mSettings != null){
			    // Settings key id: the parsed id if set, otherwise the URL tail up to its first
			    // "-", e.g. ".../123-some-name" gives "123"; with no "-" substring throws and the
			    // whole tail is used.
			    String id = "";
			    if(this.id != null && !this.id.isEmpty()) {
			        id = this.id;
                }else if(url != null && !url.isEmpty()){
					String idb = "";
					String last = url;
					try { idb = url.substring(url.lastIndexOf("/") + 1); } catch (Exception e) {}
					if(!TextUtils.isEmpty(idb)){
						last = idb;
						try { idb = idb.substring(0, idb.indexOf("-")); } catch (Exception e) {}
					}
					if(!TextUtils.isEmpty(idb)){
						id = idb;
					}else if(!TextUtils.isEmpty(last)){
						id = last;
					}
                }
				// songSpisok is the saved track index and songPosit the saved position; both stay
				// 0 when no key exists.
				if(mediaService.mSettings.contains(id+"_songList")) songSpisok = mediaService.mSettings.getInt(id+"_songList", 0);
				if(mediaService.mSettings.contains(id+"_songPosit")) songPosit = mediaService.mSettings.getInt(id+"_songPosit", 0);

			}
			// Books are told apart by title: loading a different one pauses playback and saves the
			// old book's progress first; the same title skips this.
			if(mediaService.getPlaylistManager().getCurrentItem() != null && !TextUtils.equals(title, mediaService.getPlaylistManager().getCurrentItem().getTitle())) {

				try { mediaService.getPlaylistHandler().pause(true); } catch (Exception e){}

				// сохраняем параметры старой книги
				if (mediaService.mSettings != null) {
                    // The old book's folder id keys its progress with the same suffixes read
                    // above.
                    String idBook = mediaService.getPlaylistManager().getCurrentItem().getBookFolder();
                    if (idBook != null && !idBook.isEmpty()) {
                        // Position and duration are narrowed to int; all three are stored under
                        // the old book's folder id.
                        try { mediaService.mSettings.edit().putInt(idBook + "_songPosit", (int) mediaService.getPlaylistManager().getCurrentProgress().getPosition()).apply(); } catch (Exception e) {}
                        try { mediaService.mSettings.edit().putInt(idBook + "_songList", mediaService.getPlaylistManager().getCurrentPosition()).apply(); } catch (Exception e) {}
                        try { mediaService.mSettings.edit().putInt(idBook + "_songDur", (int) mediaService.getPlaylistManager().getCurrentProgress().getDuration()).apply(); } catch (Exception e){}
                    }
                }

				// Stop comes after the progress is saved, while position and duration can still be
				// read.
				try { mediaService.getPlaylistManager().getAudioApi().stop(); } catch (Exception e) {}

			}

			if(mediaService.mSettings != null) {

				// сохраняем взапасник и последние настройки
				mediaService.mSettings.edit().putString("saved_text", title).apply();
				// These keys are overwritten on every load; the folder key only when bookId is
				// non-empty.
				mediaService.mSettings.edit().putString("lastreadingtitle", title).apply();
				mediaService.mSettings.edit().putString("lastreadinghttp", url).apply();
				if(!TextUtils.isEmpty(bookId)) mediaService.mSettings.edit().putString("lastreadingbookfolder", bookId).apply();
			}

			// Parameters and items are set before the id and the saved index; the seek comes only
			// after play.
			mediaService.getPlaylistManager().setParameters(queue, songSpisok);
			mediaService.getPlaylistManager().setMediaItems(queue);
			mediaService.getPlaylistManager().setId(MediaService.PLAYLIST_ID);
			mediaService.getPlaylistManager().setCurrentPosition(songSpisok);

			mediaService.getPlaylistManager().play(0, false);

			// перемотка на сохраненную
			if(songPosit > 0){
				mediaService.getPlaylistManager().invokeSeekEnded(songPosit);
			}

			// save into DB book information
			try {
				// Saves only with tracks, settings, no "_reading" marker for bookId, and a working
				// Realm config; the marker is written only on success, so a failed save is tried
				// again on the next load.
				if(playsongs != null && playsongs.size() > 0 && mediaService.mSettings != null && !mediaService.mSettings.contains(bookId+"_reading") && onInit()) {
					// This instance only queues the async transaction and is closed right after;
					// the transaction itself runs on Realm's own background instance.
					Realm instance = Realm.getInstance(myConfig);
					instance.executeTransactionAsync(realm -> {

						// A non-empty database gets a duplicate check by id; an empty one gets the
						// record directly.
						if(!realm.isEmpty()) {

							// Falls back to bookId if id is empty; this writes the task's field
							// from the transaction.
							if(TextUtils.isEmpty(id)) id = bookId;

							// прогоняем контроль на повторный запуск
							if (realm.where(book.class).equalTo("id", id).findAll().size() == 0) {

								// и тольк о тут добавляем в базу
								book bbb = realm.createObject(book.class);
								bbb.setId(id);

								// The in-memory lists are added into the managed lists of the new
								// record.
								bbb.getSerilas().addAll(serials);
								bbb.getRealmList().addAll(playsongs);
								bbb.getFeeds().addAll(feeds);

								bbb.setTitleBook(title);
								bbb.setCategoryBook(razdel);
								// Count fields and the second author and reader are always "", as
								// the parse fills only the first of each.
								bbb.setCountMinus("");
                                bbb.setCikle(cikle);
								bbb.setUrlCikle(urlCikle);
								bbb.setUrlCategoryBook(urlRazdel);
								bbb.setCountPlus("");
								bbb.setTime(fulltextimetplay);
								bbb.setAutor1Href(autorUrl);
								bbb.setAutor2Href("");
								bbb.setDeklamator1Href(deklamatorUrl);
								bbb.setDeklamator2Href("");
								bbb.setUrlBook(url);
								bbb.setUrlImage(urlImage);
								bbb.setAutor1(autor);
								bbb.setAutor2("");
								bbb.setDeklamator1(deklamator);
								bbb.setDeklamator2("");
								bbb.setKratkoeOpisanie(kratkoe);
								bbb.setSize(size);
							}
						}else{

							book bbb = realm.createObject(book.class);
							bbb.setId(id);
							bbb.getSerilas().addAll(serials);
							bbb.getRealmList().addAll(playsongs);
							bbb.getFeeds().addAll(feeds);

							bbb.setTitleBook(title);
							bbb.setCategoryBook(razdel);
							bbb.setCountMinus("");
                            bbb.setCikle(cikle);
							bbb.setUrlCikle(urlCikle);
							bbb.setUrlCategoryBook(urlRazdel);
							bbb.setCountPlus("");
							bbb.setTime(fulltextimetplay);
							bbb.setAutor1Href(autorUrl);
							bbb.setAutor2Href("");
							bbb.setDeklamator1Href(deklamatorUrl);
							bbb.setDeklamator2Href("");
							bbb.setUrlBook(url);
							bbb.setUrlImage(urlImage);
							bbb.setAutor1(autor);
							bbb.setAutor2("");
							bbb.setDeklamator1(deklamator);
							bbb.setDeklamator2("");
							bbb.setKratkoeOpisanie(kratkoe);
							bbb.setSize(size);
						}

					}, () -> {

						// book writed and saved
						// save to preference init marker
						try { mediaService.mSettings.edit().putInt(bookId+"_reading", 1).apply(); } catch (Exception e) {}

					}, error -> {
						// Handle error inside the execute block.
						try { mediaService.mSettings.edit().remove(bookId+"_reading").apply(); } catch (Exception e) {}
					});

					// закрываем бд
					if(!instance.isClosed()) instance.close();
				}
			}catch (Exception e){
				// Any synchronous failure, such as a Realm open error, also clears the marker.
				try { mediaService.mSettings.edit().remove(bookId+"_reading").apply(); } catch (Exception ex) {}
			}
		}

		// The result depends only on songList, not on whether queue items were built or the save
		// worked.
		if (callback != null) {
			if(songList.size() > 0) {
				callback.onMusicCatalogReady(true);
			}else {
				callback.onMusicCatalogReady(false);
			}
		}
	}

	// init dataset
	private boolean onInit() {

		// The first attempt assumes Realm is already initialized; if building throws, Realm is
		// initialized with the service context and the build retried, and false skips the save.
		try {
			myConfig = new RealmConfiguration.Builder()
					.name("read_list_news.realm")
					.build();
			return true;
		}catch (Exception e){
			try {
				io.realm.Realm.init(mediaService);
				myConfig = new RealmConfiguration.Builder()
						.name("read_list_news.realm")
						.build();
				return true;
			}catch (Exception er){
				return false;
			}
		}
	}
}
