/*
 * Represents one survey question, with its type, options, required flag and current and previous
 * answers all kept as strings. It converts single topics and topic lists to and from org.json text
 * using the JsonKey names, and the readers turn missing or JSON-null keys into empty strings.
 * ItemSurvey relies on convListToString and convStringToList to carry its topic list as a JSON
 * string. Two further helpers handle answers: getAnswersJsonArray builds an ID/answer payload from
 * a list, and swapAnswersToPre moves each topic's current answer into its previous-answer slot.
 */
package com.zallalio.servicejdc.app.info.item;

import com.zallalio.servicejdc.app.utilities.TraceUtility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//
// Topic information for the surveys
//
public class ItemSurveyTopic implements Serializable {
    private static final long serialVersionUID = 1L;
    private static final String     TAG = ItemSurveyTopic.class.getSimpleName();

    /**
     * The constant names are the JSON keys, and getAnswersJsonArray reuses s_id and options for
     * its own output.
     */
    public enum JsonKey {
        s_id,
        question,
        type,
        options,
        required,
        answers,
        pre_answers
    }

    private String          strS_id;                    // Topic ID
    private String          strQuestion;                // The question of this topic
    private String          strType;                    // The topic type
    private String          strOptions;                 // The answer options
    private String          strRequired;                // Whether an answer is required
    private String          strAnswers;                 // The selected answers
    private String          strPreAnswers;              // The previous answers for this topic

    /**
     * A null topic gives "{}". Any null field is left out, because JSONObject.put with a null
     * value removes the key, and the readers turn that absent key back into "".
     */
    public static String convItemToString(ItemSurveyTopic data){
        JSONObject objItem = new JSONObject();
        if (data != null) {
            try {
                objItem.put(JsonKey.s_id.name(), data.getS_id());
                objItem.put(JsonKey.question.name(), data.getQuestion());
                objItem.put(JsonKey.type.name(), data.getType());
                objItem.put(JsonKey.options.name(), data.getOptions());
                objItem.put(JsonKey.required.name(), data.getRequired());
                objItem.put(JsonKey.answers.name(), data.getAnswers());
                objItem.put(JsonKey.pre_answers.name(), data.getPreAnswers());
            } catch (JSONException e) { }
        }
        return objItem.toString();
    }
    /**
     * Builds the same per-topic objects as convItemToString, but inside one array, and returns the
     * array's text. A null list gives "[]". This output is the string that ItemSurvey embeds and
     * that convStringToList reads back.
     */
    public static String convListToString(List<ItemSurveyTopic> lstData){
        // Create a JSON array object container
        JSONArray jasNotif = new JSONArray();
        if (lstData != null) {
            try {
                // Elements are dereferenced directly, so the list must hold no null entries.
                for (int i = 0; i < lstData.size(); i++) {
                    JSONObject  jsoNotif = new JSONObject();
                    jsoNotif.put(JsonKey.s_id.name(), lstData.get(i).getS_id());
                    jsoNotif.put(JsonKey.question.name(), lstData.get(i).getQuestion());
                    jsoNotif.put(JsonKey.type.name(), lstData.get(i).getType());
                    jsoNotif.put(JsonKey.options.name(), lstData.get(i).getOptions());
                    jsoNotif.put(JsonKey.required.name(), lstData.get(i).getRequired());
                    jsoNotif.put(JsonKey.answers.name(), lstData.get(i).getAnswers());
                    jsoNotif.put(JsonKey.pre_answers.name(), lstData.get(i).getPreAnswers());
                    jasNotif.put(jsoNotif);
                }
            } catch (JSONException e) { }
        }
        return jasNotif.toString();
    }

    /**
     * Null or empty input returns null. A string that is not a JSON object is traced at verbose
     * level and null is returned, since oData is assigned only after parsing succeeds.
     */
    public static ItemSurveyTopic convStringToItem(String strData){
        ItemSurveyTopic oData = null;
        if (( strData != null) && (!strData.equalsIgnoreCase(""))) {
            try {
                JSONObject objItem = new JSONObject(strData);
                oData = new ItemSurveyTopic();
                // Example: {"s_id":"7","question":"Q","required":null} gives s_id "7" and question
                // "Q", with "" for required, type, options, answers and pre_answers.
                oData.setS_id((!objItem.has(JsonKey.s_id.name()) || objItem.isNull(JsonKey.s_id.name())) ? "" :
                        objItem.getString(JsonKey.s_id.name()));
                oData.setQuestion((!objItem.has(JsonKey.question.name()) || objItem.isNull(JsonKey.question.name())) ? "" :
                        objItem.getString(JsonKey.question.name()));
                oData.setType((!objItem.has(JsonKey.type.name()) || objItem.isNull(JsonKey.type.name())) ? "" :
                        objItem.getString(JsonKey.type.name()));
                oData.setOptions((!objItem.has(JsonKey.options.name()) || objItem.isNull(JsonKey.options.name())) ? "" :
                        objItem.getString(JsonKey.options.name()));
                oData.setRequired((!objItem.has(JsonKey.required.name()) || objItem.isNull(JsonKey.required.name())) ? "" :
                        objItem.getString(JsonKey.required.name()));
                oData.setAnswers((!objItem.has(JsonKey.answers.name()) || objItem.isNull(JsonKey.answers.name())) ? "" :
                        objItem.getString(JsonKey.answers.name()));
                oData.setPreAnswers((!objItem.has(JsonKey.pre_answers.name()) || objItem.isNull(JsonKey.pre_answers.name())) ? "" :
                        objItem.getString(JsonKey.pre_answers.name()));
            } catch (JSONException e) {
                TraceUtility.traceData(TraceUtility.TraceType.verbose, TAG, "JSON ERROR = " + e.getMessage());
            }
        }
        return oData;
    }
    /**
     * Never returns null, because null, empty or non-array text yields an empty list. The catch
     * wraps the whole loop, so an element that is not an object stops parsing, and the list keeps
     * only the topics read before it. For example, [{"s_id":"1"},"x"] gives one topic.
     */
    public static   List<ItemSurveyTopic> convStringToList(String strData) {
        List<ItemSurveyTopic> oData     = new ArrayList<>();
        if (( strData != null) && (!strData.equalsIgnoreCase(""))) {
            try {
                JSONArray jsoNotifs = new JSONArray(strData);
                for (int i = 0; i < jsoNotifs.length(); i++) {
                    JSONObject jsoNotif = jsoNotifs.getJSONObject(i);
                    ItemSurveyTopic itemNotif = new ItemSurveyTopic();
                    itemNotif.setS_id((!jsoNotif.has(JsonKey.s_id.name()) || jsoNotif.isNull(JsonKey.s_id.name())) ? "" :
                            jsoNotif.getString(JsonKey.s_id.name()));
                    itemNotif.setQuestion((!jsoNotif.has(JsonKey.question.name()) || jsoNotif.isNull(JsonKey.question.name())) ? "" :
                            jsoNotif.getString(JsonKey.question.name()));
                    itemNotif.setType((!jsoNotif.has(JsonKey.type.name()) || jsoNotif.isNull(JsonKey.type.name())) ? "" :
                            jsoNotif.getString(JsonKey.type.name()));
                    itemNotif.setOptions((!jsoNotif.has(JsonKey.options.name()) || jsoNotif.isNull(JsonKey.options.name())) ? "" :
                            jsoNotif.getString(JsonKey.options.name()));
                    itemNotif.setRequired((!jsoNotif.has(JsonKey.required.name()) || jsoNotif.isNull(JsonKey.required.name())) ? "" :
                            jsoNotif.getString(JsonKey.required.name()));
                    itemNotif.setAnswers((!jsoNotif.has(JsonKey.answers.name()) || jsoNotif.isNull(JsonKey.answers.name())) ? "" :
                            jsoNotif.getString(JsonKey.answers.name()));
                    itemNotif.setPreAnswers((!jsoNotif.has(JsonKey.pre_answers.name()) || jsoNotif.isNull(JsonKey.pre_answers.name())) ? "" :
                            jsoNotif.getString(JsonKey.pre_answers.name()));
                    // Topics are appended in array order, so list positions match the positions in
                    // the source JSON.
                    oData.add(itemNotif);
                }
            } catch (JSONException e) { }
        }
        return oData;
    }

    //
    // Extract the ID/Answer responses from the input topics
    //
    public static JSONArray getAnswersJsonArray(List<ItemSurveyTopic> lstInput) {
        // Create a JSON array object container
        JSONArray jasTopics = new JSONArray();
        // A null list gives an empty array. Elements must be non-null, because each one is
        // dereferenced directly.
        if (lstInput != null) {
            try {
                for (int i = 0; i < lstInput.size(); i++) {
                    JSONObject  jsoTopic = new JSONObject();
                    // Each entry pairs the topic ID with the current answers, and the answers are
                    // written under the options key name. For example, a topic with s_id "4" and
                    // answers "b" becomes {"s_id":"4","options":"b"}. A null answers value leaves
                    // the options key out of that entry.
                    jsoTopic.put(JsonKey.s_id.name(), lstInput.get(i).getS_id());
                    jsoTopic.put(JsonKey.options.name(), lstInput.get(i).getAnswers());
                    jasTopics.put(jsoTopic);
                }
            } catch (JSONException e) { }
        }
        return jasTopics;
    }

    // Move the current answers to the previous answers and clear the current ones
    public static List<ItemSurveyTopic> swapAnswersToPre(List<ItemSurveyTopic> lstSwap) {
        List<ItemSurveyTopic> lstOut = new ArrayList<>();
        ItemSurveyTopic               itemNew = new ItemSurveyTopic();
        // A null list returns a new empty list.
        if (lstSwap != null) {
            for (int i = 0; i < lstSwap.size(); i++) {
                itemNew = new ItemSurveyTopic();
                // The topic taken from the input is changed in place rather than copied, so the
                // caller's list and the returned list share the same objects and both show the
                // swapped answers.
                itemNew = lstSwap.get(i);
                // The order matters: answers are copied into pre_answers before they are cleared.
                // For example, answers "a,b" with pre_answers "x" become answers "" and
                // pre_answers "a,b", and the old "x" is lost.
                itemNew.setPreAnswers(itemNew.getAnswers());
                itemNew.setAnswers("");
                // The output keeps the input order, one entry per input element, including
                // duplicates of the same object.
                lstOut.add(itemNew);
            }
        }
        return lstOut;
    }

    public String getAnswers() {
        return strAnswers;
    }

    public String getOptions() {
        return strOptions;
    }

    public String getPreAnswers() {
        return strPreAnswers;
    }

    public String getQuestion() {
        return strQuestion;
    }

    public String getRequired() {
        return strRequired;
    }

    public String getS_id() {
        return strS_id;
    }

    public String getType() {
        return strType;
    }

    public void setAnswers(String strAnswers) {
        this.strAnswers = strAnswers;
    }

    public void setOptions(String strOptions) {
        this.strOptions = strOptions;
    }

    public void setPreAnswers(String strPreAnswers) {
        this.strPreAnswers = strPreAnswers;
    }

    public void setQuestion(String strQuestion) {
        this.strQuestion = strQuestion;
    }

    public void setRequired(String strRequired) {
        this.strRequired = strRequired;
    }

    public void setS_id(String strS_id) {
        this.strS_id = strS_id;
    }

    public void setType(String strType) {
        this.strType = strType;
    }

}
