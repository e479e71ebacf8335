/*
 * Runs a person search against the URL the fragment supplies and parses the XML reply. The
 * fragment is then shown the people found, a no-result state or an invalid-result state. fetch
 * shows the indicator and downloads on a new thread. On that thread, fetchSuccess first scans the
 * XML for a person element, then converts the XML to org.json objects and builds a
 * PersonFinderResponse through generateResponse, getPersons, getPerson, getNotes and getNote.
 * Fragment updates are posted through the inherited handler. When isGroupCode is true, only people
 * whose family name equals the stored safety group code are kept.
 */
package jp.minodex.guide.net.fetcher;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Xml;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import jp.minodex.core.application.AppUtil;
import jp.minodex.core.application.UserDefaults;
import jp.minodex.core.json.google.component.Note;
import jp.minodex.core.json.google.component.Person;
import jp.minodex.core.json.google.component.Pfif;
import jp.minodex.core.json.google.response.PersonFinderResponse;
import jp.minodex.core.net.Fetcher;
import jp.minodex.core.net.HttpClient;
import jp.minodex.guide.fragment.SafetySearchFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;
import org.xmlpull.v1.XmlPullParser;

public class SafetySearchFetcher extends Fetcher {

  public SafetySearchFetcher(Fragment fragment) {
    super(fragment);
  }

  public void fetch() {
    // fetch, fetchSuccess and the indicator methods do nothing unless the fragment is a
    // SafetySearchFragment, and the private parsers rely on this when they cast it.
    if (!(fragment instanceof SafetySearchFragment)) {
      return;
    }

    final String URLString = ((SafetySearchFragment) fragment).getURLString();
    // A missing URL is reported and no request is made.
    if (URLString == null) {
      fetchFailure(new Exception("URLString is null."));

      handler.post(
        () -> {
          hideIndicator();
        }
      );
      return;
    }

    Log.e(AppUtil.getTag(), "" + URLString);

    presentIndicator();

    // The request runs off the calling thread. On an exception the failure is reported and the
    // indicator hidden on the handler's thread; a successful response is parsed on this worker
    // thread by fetchSuccess.
    new Thread(
      () -> {
        try {
          String response = HttpClient.getString(URLString);
          fetchSuccess(response);
        } catch (Exception e) {
          fetchFailure(e);

          handler.post(
            () -> {
              hideIndicator();
            }
          );
        }
      }
    ).start();
  }

  /**
   * fetch calls this from its worker thread, so parsing happens off the handler's thread and every
   * fragment update is posted.
   */
  public void fetchSuccess(final String response) {
    if (!(fragment instanceof SafetySearchFragment)) {
      return;
    }

    boolean hasResult = false;
    PersonFinderResponse personFinderResponse;
    JSONObject jsonObject;

    try {
      // The same text is converted to JSON up front for generateResponse; a response that is not
      // well-formed XML throws here and ends in the catch below.
      jsonObject = XML.toJSONObject(response);

      XmlPullParser xpp = Xml.newPullParser();
      xpp.setInput(new StringReader(response));

      int eventType = xpp.getEventType();

      // Stops at the first person start tag; reaching the end of the document without one means
      // there are no results.
      while (eventType != XmlPullParser.END_DOCUMENT) {
        Log.e(AppUtil.getTag(), "" + xpp.getName());

        // Xml.newPullParser() processes namespaces, so getName returns the local name "person"
        // (the response must declare the pfif prefix).
        if(eventType == XmlPullParser.START_TAG && xpp.getName().equals("person")) {
          hasResult = true;
          break;
        }
        eventType = xpp.next();
      }

      if (hasResult) {
        // generateResponse returns null on a malformed structure after posting
        // presentInvalidSearchResult, so a null result is not passed to setSearchResult.
        personFinderResponse = generateResponse(jsonObject);

        handler.post(
          () -> {
            hideIndicator();
            if (personFinderResponse != null) {
              ((SafetySearchFragment) fragment).setSearchResult(personFinderResponse);
            }
          }
        );
      } else {
        // With no person element, the fragment shows its no-result state instead of a parsed
        // response.
        Log.e(AppUtil.getTag(), "K");

        handler.post(
          () -> {
            hideIndicator();
            Log.e(AppUtil.getTag(), "L");
            ((SafetySearchFragment) fragment).presentNoSearchResult();
          }
        );
      }
    } catch (Exception e) {
      // Errors from the XML conversion or the pull parser are reported and the indicator is
      // hidden; nothing else is shown.
      fetchFailure(e);

      handler.post(
        () -> {
          hideIndicator();
        }
      );
    }
  }

  public void presentIndicator() {
    if (fragment instanceof SafetySearchFragment) {
      ((SafetySearchFragment) fragment).presentIndicator();
    }
  }

  public void hideIndicator() {
    if (fragment instanceof SafetySearchFragment) {
      ((SafetySearchFragment) fragment).hideIndicator();
    }
  }

  // region Safety Group Code

  public Boolean isGroupCode;

  // endregion

  // region Response Generation

  private PersonFinderResponse generateResponse(JSONObject jsonObject) {
    // Builds the response from the root pfif:pfif object and its xmlns:pfif attribute, which
    // org.json's XML conversion keeps as keys with their prefixes. A missing key or a failure from
    // getPersons lands in the catch.
    PersonFinderResponse response = new PersonFinderResponse();

    try {
      JSONObject pfifObject = jsonObject.getJSONObject("pfif:pfif");
      String xmlns = pfifObject.getString("xmlns:pfif");
      List<Person> persons = getPersons(pfifObject);

      Pfif pfif = new Pfif();
      pfif.setXmlns(xmlns);
      pfif.setPersons(persons);
      response.setPfif(pfif);
    } catch (Exception e) {
      fetchFailure(e);
      // The invalid-result state is posted to the fragment here, apart from the indicator, which
      // fetchSuccess hides.
      handler.post(() -> ((SafetySearchFragment) fragment).presentInvalidSearchResult());
      response = null;
    }

    return response;
  }

  /**
   * org.json's XML conversion turns repeated pfif:person elements into a JSONArray and a single
   * one into a JSONObject, so the array read is tried first and the object read is the fallback.
   * For example, two person elements give a list of up to two, and one gives a list of up to one.
   * People for whom getPerson returns null are skipped, so the list can be empty without an error.
   * If both reads fail, including when getPerson throws for an array element, the parse fails with
   * "No person in pfif."
   */
  private List<Person> getPersons(JSONObject pfifObject) throws Exception {
    List<Person> persons = new ArrayList<>();

    try {
      JSONArray personsArray = pfifObject.getJSONArray("pfif:person");
      for (int i = 0; i < personsArray.length(); i++) {
        JSONObject personObject = (JSONObject) personsArray.get(i);
        Person person = getPerson(personObject);
        if (person != null) {
          persons.add(person);
        }
      }
    } catch (Exception e0) {
      Log.e(AppUtil.getTag(), e0.getMessage());

      try {
        JSONObject personObject = pfifObject.getJSONObject("pfif:person");
        Person person = getPerson(personObject);
        if (person != null) {
          persons.add(person);
        }
      } catch (Exception e1) {
        Log.e(AppUtil.getTag(), e1.getMessage());

        throw new Exception("No person in pfif.");
      }
    }

    return persons;
  }

  /**
   * Copies each known pfif:person field into a Person, using an empty string for any absent field,
   * and returns null to exclude the person when the group-code check rejects it. isGroupCode must
   * be set before parsing, since it is unboxed here. Exceptions are logged and rethrown to
   * getPersons.
   */
  private Person getPerson(JSONObject personObject) throws Exception {
    Person person = new Person();

    try {

      // Safety Group Code
      Log.e(AppUtil.getTag(), "A");

      // In group-code mode a person is kept only if pfif:family_name equals the stored safety
      // group code exactly. For example, a stored code of ABC keeps a family name of ABC and drops
      // abc or a missing name, which compares as an empty string.
      if (isGroupCode) {
        UserDefaults userDefaults = UserDefaults.getInstance();
        String safetyGroupCode = userDefaults.getSafetyGroupCode();

        String familyName;

        Log.e(AppUtil.getTag(), "");

        if (personObject.has("pfif:family_name")) {
          familyName = personObject.getString("pfif:family_name");
        } else {
          familyName = "";
        }

        Log.e(AppUtil.getTag(), "");

        if (!familyName.equals(safetyGroupCode)) {
          return null;
        }
      }

      String entryDate;

      if (personObject.has("pfif:entry_date")) {
        entryDate = personObject.getString("pfif:entry_date");
      } else {
        entryDate = "";
      }

      String sourceDate;

      if (personObject.has("pfif:source_date")) {
        sourceDate = personObject.getString("pfif:source_date");
      } else {
        sourceDate = "";
      }

      String fullName;

      if (personObject.has("pfif:full_name")) {
        fullName = personObject.getString("pfif:full_name");
      } else {
        fullName = "";
      }

      String description;

      if (personObject.has("pfif:description")) {
        description = personObject.getString("pfif:description");
      } else {
        description = "";
      }

      String authorName;

      if (personObject.has("pfif:author_name")) {
        authorName = personObject.getString("pfif:author_name");
      } else {
        authorName = "";
      }

      String sex;

      if (personObject.has("pfif:sex")) {
        sex = personObject.getString("pfif:sex");
      } else {
        sex = "";
      }

      String expiryDate;

      if (personObject.has("pfif:expiry_date")) {
        expiryDate = personObject.getString("pfif:expiry_date");
      } else {
        expiryDate = "";
      }

      // family_name is read again here because the value above is only read in group-code mode.
      String familyName;

      if (personObject.has("pfif:family_name")) {
        familyName = personObject.getString("pfif:family_name");
      } else {
        familyName = "";
      }

      String personRecordId;

      if (personObject.has("pfif:person_record_id")) {
        personRecordId = personObject.getString("pfif:person_record_id");
      } else {
        personRecordId = "";
      }

      String alternateNames;

      if (personObject.has("pfif:alternate_names")) {
        alternateNames = personObject.getString("pfif:alternate_names");
      } else {
        alternateNames = "";
      }

      String age;

      if (personObject.has("pfif:age")) {
        age = personObject.getString("pfif:age");
      } else {
        age = "";
      }

      String dateOfBirth;

      if (personObject.has("pfif:date_of_birth")) {
        dateOfBirth = personObject.getString("pfif:date_of_birth");
      } else {
        dateOfBirth = "";
      }

      String homeCountry;

      if (personObject.has("pfif:home_country")) {
        homeCountry = personObject.getString("pfif:home_country");
      } else {
        homeCountry = "";
      }

      String homeNeighborhood;

      if (personObject.has("pfif:home_neighborhood")) {
        homeNeighborhood = personObject.getString("pfif:home_neighborhood");
      } else {
        homeNeighborhood = "";
      }

      String homePostalCode;

      if (personObject.has("pfif:home_postal_code")) {
        homePostalCode = personObject.getString("pfif:home_postal_code");
      } else {
        homePostalCode = "";
      }

      String homeState;

      if (personObject.has("pfif:home_state")) {
        homeState = personObject.getString("pfif:home_state");
      } else {
        homeState = "";
      }

      String homeCity;

      if (personObject.has("pfif:home_city")) {
        homeCity = personObject.getString("pfif:home_city");
      } else {
        homeCity = "";
      }

      String homeStreet;

      if (personObject.has("pfif:home_street")) {
        homeStreet = personObject.getString("pfif:home_street");
      } else {
        homeStreet = "";
      }

      String photoUrl;

      if (personObject.has("pfif:photo_url")) {
        photoUrl = personObject.getString("pfif:photo_url");
      } else {
        photoUrl = "";
      }

      person.setEntryDate(entryDate);
      person.setSourceDate(sourceDate);
      person.setFullName(fullName);
      person.setDescription(description);
      person.setAuthorName(authorName);
      person.setSex(sex);
      person.setExpiryDate(expiryDate);
      person.setFamilyName(familyName);
      person.setPersonRecordId(personRecordId);
      person.setAlternateNames(alternateNames);
      person.setAge(age);
      person.setDateOfBirth(dateOfBirth);
      person.setHomeCountry(homeCountry);
      person.setHomeNeighborhood(homeNeighborhood);
      person.setHomePostalCode(homePostalCode);
      person.setHomeState(homeState);
      person.setHomeCity(homeCity);
      person.setHomeStreet(homeStreet);
      person.setPhotoUrl(photoUrl);

      // getNotes throws when it finds no note; the person is then kept and setNotes is never
      // called.
      try {
        List<Note> notes = getNotes(personObject);
        person.setNotes(notes);
      } catch (Exception e) {
        // A person without notes is still a valid result.
      }

    } catch (Exception e) {
      Log.e(AppUtil.getTag(), e.getMessage());
      throw e;
    }

    return person;
  }

  /**
   * Uses the same array-then-object fallback as getPersons, because one pfif:note becomes a
   * JSONObject and several become a JSONArray. Notes are not filtered, and any failure ends as "No
   * note in pfif.", which getPerson ignores.
   */
  private List<Note> getNotes(JSONObject personObject) throws Exception {
    List<Note> notes = new ArrayList<>();

    try {
      JSONArray notesArray = personObject.getJSONArray("pfif:note");
      for (int i = 0; i < notesArray.length(); i++) {
        JSONObject noteObject = (JSONObject)notesArray.get(i);
        Note note = getNote(noteObject);
        notes.add(note);
      }
    } catch (Exception e0) {
      Log.e(AppUtil.getTag(), e0.getMessage());

      try {
        JSONObject noteObject = personObject.getJSONObject("pfif:note");
        Note note = getNote(noteObject);
        notes.add(note);
      } catch (Exception e1) {
        Log.e(AppUtil.getTag(), e1.getMessage());

        throw new Exception("No note in pfif.");
      }
    }

    return notes;
  }

  /**
   * Copies each known pfif:note field into a Note, with an empty string for any absent field.
   * Exceptions are logged and rethrown so getNotes can fall back or give up.
   */
  private Note getNote(JSONObject noteObject) throws Exception {
    Note note = new Note();

    try {
      String entryDate;

      if (noteObject.has("pfif:entry_date")) {
        entryDate = noteObject.getString("pfif:entry_date");
      } else {
        entryDate = "";
      }

      String sourceDate;

      if (noteObject.has("pfif:source_date")) {
        sourceDate = noteObject.getString("pfif:source_date");
      } else {
        sourceDate = "";
      }

      String lastKnownLocation;

      if (noteObject.has("pfif:last_known_location")) {
        lastKnownLocation = noteObject.getString("pfif:last_known_location");
      } else {
        lastKnownLocation = "";
      }

      String text;

      if (noteObject.has("pfif:text")) {
        text = noteObject.getString("pfif:text");
      } else {
        text = "";
      }

      String authorName;

      if (noteObject.has("pfif:author_name")) {
        authorName = noteObject.getString("pfif:author_name");
      } else {
        authorName = "";
      }

      String personRecordId;

      if (noteObject.has("pfif:person_record_id")) {
        personRecordId = noteObject.getString("pfif:person_record_id");
      } else {
        personRecordId = "";
      }

      String noteRecordId;

      if (noteObject.has("pfif:note_record_id")) {
        noteRecordId = noteObject.getString("pfif:note_record_id");
      } else {
        noteRecordId = "";
      }

      String photoUrl;

      if (noteObject.has("pfif:photo_url")) {
        photoUrl = noteObject.getString("pfif:photo_url");
      } else {
        photoUrl = "";
      }

      note.setEntryDate(entryDate);
      note.setSourceDate(sourceDate);
      note.setLastKnownLocation(lastKnownLocation);
      note.setText(text);
      note.setAuthorName(authorName);
      note.setPersonRecordId(personRecordId);
      note.setNoteRecordId(noteRecordId);
      note.setPhotoUrl(photoUrl);

    } catch (Exception e) {
      Log.e(AppUtil.getTag(), e.getMessage());
      throw e;
    }

    return note;
  }

  // endregion
}
