/*
 * Checks the JSON converters for server replies by reading fixed reply text, asserting on the
 * objects they build, then writing those objects back to text and reading them again under the
 * same assertions. The login and jobs replies each share one assertion helper across the first
 * read and the round trip, so a field lost in either direction fails the same check. Jobs replies
 * are also saved to a temporary file and read through the File overload, which must give the same
 * values as the text overload. The remaining cases pin what each converter returns for null,
 * empty, non-JSON and partly broken input, which differs from class to class.
 */
package com.zallalio.servicejdc.app.info;

import com.zallalio.servicejdc.app.info.item.ItemAppTransation;
import com.zallalio.servicejdc.app.info.item.ItemAppWaterMarkData;
import com.zallalio.servicejdc.app.info.item.ItemCustsInfo;
import com.zallalio.servicejdc.app.info.item.ItemEquField;
import com.zallalio.servicejdc.app.info.item.ItemJobsInfo;
import com.zallalio.servicejdc.app.info.item.ItemPermission;
import com.zallalio.servicejdc.app.info.item.ItemTraceNote;
import com.zallalio.servicejdc.app.info.item_app.ItemAppFun;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules of the reply converters the jobs rest on: a server reply read by convStringToItem,
 * written back by convItemToString and read again keeps its nested parts, and the null, empty and
 * broken inputs give what the classes promise.
 */
@RunWith(RobolectricTestRunner.class)
public class ConverterTest {

    /**
     * Login reply with one undeclared permission key, a user block without a mobile field, and two
     * app functions; each part exercises a separate rule in assertLogin.
     */
    private static final String LOGIN_REPLY = "{\"status\":\"0\",\"code\":\"\",\"token\":\"tk-1\",\"msg\":\"ok\","
            + "\"user_name\":\"Alice\",\"dept_id\":\"D1\",\"dept_name\":\"Field\",\"can_attach_file\":\"Y\","
            + "\"permission\":{\"is_manager\":\"0\",\"job_add\":\"Y\",\"not_a_permission\":\"Y\"},"
            + "\"user_info\":{\"user_sn\":\"1001\",\"name\":\"Alice\",\"email\":\"alice@demo.test\"},"
            + "\"app_fun\":[{\"id\":\"F01\",\"active\":\"Y\"},{\"id\":\"F02\",\"active\":\"N\"}]}";

    /**
     * Shared by the first read and the round trip, so whatever convItemToString writes must carry
     * every field checked here.
     */
    private static void assertLogin(InfoLoginApp login) {
        assertNotNull(login);
        assertEquals("0", login.getStatus());
        assertEquals("tk-1", login.getToken());
        assertEquals("Alice", login.getUser_name());
        assertEquals("Field", login.getDept_name());
        assertEquals("Y", login.getCan_attach_file());
        // Only the keys declared as permissions are kept.
        assertEquals(2, login.getPermission().size());
        // The permission map is keyed by each declared key's id, and is_manager is kept with its
        // value "0", so a key is kept by its name, not by being set to "Y".
        assertEquals("Y", login.getPermission().get(ItemPermission.PermissionKey.job_add.getKeyID()).getPermissionValue());
        assertEquals("0", login.getPermission().get(ItemPermission.PermissionKey.is_manager.getKeyID()).getPermissionValue());
        assertEquals("1001", login.getUser_info().getUser_sn());
        assertEquals("alice@demo.test", login.getUser_info().getEmail());
        // The reply gives no mobile field, and the user info reads it as an empty string rather
        // than null.
        assertEquals("", login.getUser_info().getMobile());
        // App functions are keyed by their id, so "F02" finds the second entry with its inactive
        // flag.
        assertEquals(2, login.getAppFun().size());
        assertEquals("N", login.getAppFun().get("F02").getActive());
    }

    @Test
    public void loginReplyKeepsPermissionsUserInfoAndAppFunctionsThroughARoundTrip() {
        InfoLoginApp login = InfoLoginApp.convStringToItem(LOGIN_REPLY);
        assertLogin(login);

        // Writing and reading back must keep the nested permission, user and app function parts,
        // not only the top-level strings.
        InfoLoginApp again = InfoLoginApp.convStringToItem(InfoLoginApp.convItemToString(login));
        assertLogin(again);
    }

    @Test
    public void loginReplyNullEmptyAndBrokenInputs() {
        // The login converter writes null as an empty string, while the jobs and transaction
        // converters write "{}".
        assertEquals("", InfoLoginApp.convItemToString(null));
        assertNull(InfoLoginApp.convStringToItem(null));
        assertNull(InfoLoginApp.convStringToItem(""));
        // Text that is not JSON gives null rather than an exception.
        assertNull(InfoLoginApp.convStringToItem("not json"));

        // A reply without a status reads as failed ("-1"); the missing parts are empty.
        InfoLoginApp bare = InfoLoginApp.convStringToItem("{\"msg\":null}");
        assertEquals("-1", bare.getStatus());
        assertEquals("", bare.getMsg());
        assertEquals("", bare.getToken());
        assertTrue(bare.getPermission().isEmpty());
        assertTrue(bare.getAppFun().isEmpty());
        // Unlike the permission and app function collections, which read as empty, a missing user
        // block is left null.
        assertNull(bare.getUser_info());
    }

    @Test
    public void anAppFunctionWrittenAndReadBackKeepsItsActiveFlag() {
        ItemAppFun fun = new ItemAppFun();
        fun.setId("F02");
        fun.setActive("N");
        // One app function is written and read back on its own, apart from the login reply that
        // holds it.
        ItemAppFun back = ItemAppFun.convStringToItem(ItemAppFun.convItemToString(fun));
        assertEquals("F02", back.getId());
        assertEquals("N", back.getActive());
    }

    /**
     * Jobs reply whose counts arrive as strings and as bare numbers, whose first job's first trace
     * note names no job, and whose second job has no trace count.
     */
    private static final String JOBS_REPLY = "{\"status\":\"0\",\"msg\":\"\",\"server_dttm\":\"2024-03-01 08:00:00\","
            + "\"batch_num\":\"0\",\"jobs\":[\"J1\",\"J2\"],"
            + "\"jobs_info\":[{\"job_sn\":\"J1\",\"job_id\":\"A-001\",\"cust_name\":\"Harbor Cafe\",\"job_status_code\":\"P\","
            + "\"trace_count\":\"2\",\"priority\":1,\"job_forms\":[\"SVC01\"],"
            + "\"trace_note\":[{\"trace_sn\":\"T1\",\"note_content\":\"arrived\"},{\"trace_sn\":\"T2\",\"job_sn\":\"J1\",\"note_content\":\"fixed\"}]},"
            + "{\"job_sn\":\"J2\",\"job_id\":\"A-002\",\"job_status_code\":\"F\"}],"
            + "\"custs_info\":[{\"cust_code\":\"C01\",\"cust_name\":\"Harbor Cafe\"}]}";

    private static void assertJobs(InfoJobsInfo info) {
        assertNotNull(info);
        assertEquals("0", info.getStatus());
        assertEquals("2024-03-01 08:00:00", info.getServer_dttm());
        // getJobs holds the raw list of job ids, here J1 and J2, separate from the parsed
        // jobs_info list.
        assertEquals(2, info.getJobs().length());
        List<ItemJobsInfo> jobs = info.getJobs_info();
        assertEquals(2, jobs.size());
        ItemJobsInfo first = jobs.get(0);
        assertEquals("A-001", first.getJob_id());
        assertEquals("Harbor Cafe", first.getCust_name());
        // trace_count arrives as the string "2" but is read as the int 2; priority arrives as the
        // bare number 1.
        assertEquals(2, first.getTrace_count());
        assertEquals(1, first.getPriority());
        assertEquals(1, first.getJob_forms().length());
        List<ItemTraceNote> notes = first.getTrace_note();
        // Both trace notes are kept, in the order the reply gives them.
        assertEquals(2, notes.size());
        // A note that names no job belongs to the job it came with.
        assertEquals("J1", notes.get(0).getJob_sn());
        assertEquals("arrived", notes.get(0).getNote_content());
        assertEquals("fixed", notes.get(1).getNote_content());
        assertEquals("F", jobs.get(1).getJob_status_code());
        // J2 gives no trace_count, so it reads as 0.
        assertEquals(0, jobs.get(1).getTrace_count());
        assertEquals(1, info.getCusts_info().size());
        // Customers are read from their own top-level array, apart from the customer name copied
        // onto each job.
        assertEquals("C01", info.getCusts_info().get(0).getCust_code());
    }

    @Test
    public void jobsReplyKeepsJobsTraceNotesAndCustomersFromTextFromAFileAndThroughARoundTrip() throws Exception {
        // The text overload is checked first; its written-back text is then read again and checked
        // by the same helper.
        InfoJobsInfo info = InfoJobsInfo.convStringToItem(JOBS_REPLY);
        assertJobs(info);
        assertJobs(InfoJobsInfo.convStringToItem(InfoJobsInfo.convItemToString(info)));

        // The download is read from the file it was saved to, by the streaming reader.
        File saved = File.createTempFile("jobs", ".json");
        try {
            Files.write(saved.toPath(), JOBS_REPLY.getBytes(StandardCharsets.UTF_8));
            // The File overload goes through the streaming reader, so both readers must agree on
            // every value assertJobs checks.
            assertJobs(InfoJobsInfo.convStringToItem(saved));
        } finally {
            // Runs in finally so the temporary file is removed even when an assertion fails.
            saved.delete();
        }
    }

    @Test
    public void jobsReplyFromAFileReadsNullFieldsAsEmptyAndSkipsEmptyObjects() throws Exception {
        // The download read by the streaming reader: a JSON null field is read as empty, an empty
        // object is passed over, and the rest of the reply is still read.
        String reply = "{\"status\":\"0\",\"jobs\":[\"J1\"],\"jobs_info\":[{\"job_sn\":\"J1\",\"job_id\":\"A-001\","
                + "\"job_flowforms\":[{\"form_id\":\"SVC01\",\"form_name\":null}],"
                + "\"job_attach\":[{},{\"file_id\":\"F1\",\"file_name\":null}],"
                + "\"trace_note\":[{\"trace_sn\":\"T1\",\"attachment\":[{\"file_id\":\"P1\",\"att_thumbnail\":null}]}]}],"
                + "\"custs_info\":[{\"cust_code\":\"C01\",\"cust_fax\":null,\"cust_name\":\"Harbor Cafe\","
                + "\"phones\":[{\"type\":null,\"number\":\"555-0101\"}],\"e_accounts\":[{\"type\":null,\"account\":\"cafe@demo.test\"}],"
                + "\"addresses\":[{\"address_city\":null,\"address\":\"1 Quay\"}]}],"
                + "\"equ_infos\":[{},{\"equ_code\":\"E1\",\"equ_data\":[{},{\"title\":null,\"extend_item_id\":\"name\",\"value\":\"Pump\"}]}]}";
        File saved = File.createTempFile("jobs", ".json");
        try {
            Files.write(saved.toPath(), reply.getBytes(StandardCharsets.UTF_8));
            InfoJobsInfo info = InfoJobsInfo.convStringToItem(saved);
            ItemJobsInfo job = info.getJobs_info().get(0);
            assertEquals("", job.getLstItemFlowforms().get(0).getForm_name());
            // The reply lists two attachments, an empty object and F1; only F1 is kept, so the
            // empty object leaves no blank entry.
            assertEquals(1, job.getJob_attach().size());
            assertEquals("", job.getJob_attach().get(0).getFile_name());
            assertEquals("", job.getTrace_note().get(0).getAttachment().get(0).getAtt_thumbnail());
            ItemCustsInfo cust = info.getCusts_info().get(0);
            assertEquals("Harbor Cafe", cust.getCust_name());
            // cust_fax is a JSON null and reads as "", while the name after it in the same object
            // is still read.
            assertEquals("", cust.getCust_fax());
            assertEquals("555-0101", cust.getPhones().get(0).getNumber());
            assertEquals("cafe@demo.test", cust.getE_accounts().get(0).getAccount());
            assertEquals("1 Quay", cust.getAddresses().get(0).getAddress());
            // equ_infos starts with an empty object that is passed over, so index 0 is the E1
            // block; its equ_data likewise drops its leading empty object.
            List<ItemEquField> fields = info.getEqu_infos().get(0).getEqu_data();
            assertEquals(1, fields.size());
            // Each field carries the equ_code of the block it came from, which the reply gives
            // only on the block.
            assertEquals("E1", fields.get(0).getEqu_code());
            assertEquals("Pump", fields.get(0).getValue());
        } finally {
            saved.delete();
        }
    }

    @Test
    public void jobsReplyNullEmptyAndBrokenInputs() throws Exception {
        // A null jobs reply is written as "{}", not as the empty string the login converter gives.
        assertEquals("{}", InfoJobsInfo.convItemToString(null));
        assertNull(InfoJobsInfo.convStringToItem((String) null));
        assertNull(InfoJobsInfo.convStringToItem(""));
        // Valid JSON that is an array rather than an object gives null.
        assertNull(InfoJobsInfo.convStringToItem("[1,2]"));
        assertNull(InfoJobsInfo.convStringToItem((File) null));
        // A file that does not exist gives null rather than throwing.
        assertNull(InfoJobsInfo.convStringToItem(new File("/no/such/jobs.json")));
        File saved = File.createTempFile("jobs", ".json");
        try {
            // An empty saved reply gives nothing; an empty "jobs" list reads as none.
            Files.write(saved.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
            assertNull(InfoJobsInfo.convStringToItem(saved));
            // The extra key holds a nested object with an array, which the streaming reader must
            // skip over to finish the reply.
            Files.write(saved.toPath(), "{\"status\":\"0\",\"jobs\":[],\"jobs_info\":null,\"extra\":{\"a\":[1]}}".getBytes(StandardCharsets.UTF_8));
            InfoJobsInfo streamed = InfoJobsInfo.convStringToItem(saved);
            assertEquals("0", streamed.getStatus());
            // The empty jobs array reads as null, not as an empty array, while the null jobs_info
            // reads as an empty list.
            assertNull(streamed.getJobs());
            assertTrue(streamed.getJobs_info().isEmpty());
        } finally {
            saved.delete();
        }

        // From text, a missing status gives "-1" and a JSON null jobs_info gives an empty list, as
        // with the login reply.
        InfoJobsInfo bare = InfoJobsInfo.convStringToItem("{\"jobs_info\":null}");
        assertEquals("-1", bare.getStatus());
        assertEquals("", bare.getMsg());
        assertNull(bare.getJobs());
        assertTrue(bare.getJobs_info().isEmpty());

        assertEquals("{}", ItemJobsInfo.convItemToString(null));
        assertNull(ItemJobsInfo.convStringToItem(""));
        // Null list text gives an empty list, not null.
        assertTrue(ItemJobsInfo.convStringToList(null).isEmpty());
        // A broken element ends the read; the jobs before it are kept.
        List<ItemJobsInfo> jobs = ItemJobsInfo.convStringToList("[{\"job_sn\":\"J1\"},\"broken\",{\"job_sn\":\"J3\"}]");
        assertEquals(1, jobs.size());
        // J3 comes after the broken element and is lost, so one bad entry drops everything after
        // it in the list.
        assertEquals("J1", jobs.get(0).getJob_sn());
    }

    @Test
    public void transactionConvertersHandleNullEmptyBrokenAndPartlyBrokenLists() throws Exception {
        assertEquals("{}", ItemAppTransation.convItemToString(null));
        assertNull(ItemAppTransation.convStringToItem(null));
        assertNull(ItemAppTransation.convStringToItem(""));
        // Text that starts like an object but is not valid JSON gives null.
        assertNull(ItemAppTransation.convStringToItem("{broken"));

        ItemAppTransation item = new ItemAppTransation();
        item.setTid("T-9");
        item.setTdata("{\"a\":1}");
        String text = ItemAppTransation.convItemToString(item);
        // The written text uses the key "Tid" with a capital T, so anything reading it has to use
        // that exact key.
        assertEquals("T-9", new JSONObject(text).getString("Tid"));
        ItemAppTransation back = ItemAppTransation.convStringToItem(text);
        assertEquals("T-9", back.getTid());
        assertEquals("{\"a\":1}", back.getTdata());

        // A JSON null Tdata reads as "", while the Tid beside it is still read.
        ItemAppTransation partial = ItemAppTransation.convStringToItem("{\"Tid\":\"T-1\",\"Tdata\":null}");
        assertEquals("T-1", partial.getTid());
        assertEquals("", partial.getTdata());

        assertTrue(ItemAppTransation.convStringToList(null).isEmpty());
        assertTrue(ItemAppTransation.convStringToList("").isEmpty());
        // Text that is not a JSON array gives an empty list rather than null.
        assertTrue(ItemAppTransation.convStringToList("not a list").isEmpty());
        // An element that is not an object stops the read; what was read stays.
        List<ItemAppTransation> list = ItemAppTransation.convStringToList("[{\"Tid\":\"1\",\"Tdata\":\"x\"},{\"Tid\":\"2\"},7,{\"Tid\":\"4\"}]");
        // The bare 7 is the third element, so only the first two objects are read and the object
        // with Tid 4 is dropped.
        assertEquals(2, list.size());
        assertEquals("1", list.get(0).getTid());
        // The second object has no Tdata, which reads as "".
        assertEquals("", list.get(1).getTdata());
        // Writing the two-item list and reading it back keeps both items.
        assertEquals(2, ItemAppTransation.convStringToList(ItemAppTransation.convListToString(list)).size());
        // A null list is written as "[]", matching the empty list it would read back as.
        assertEquals("[]", ItemAppTransation.convListToString(null));
    }

    @Test
    public void watermarkItemsReadFromTextMapTheirSystemParameterAndABundleItemToNone() {
        // The first item is a system item whose content names the user parameter; the second is a
        // bundle item holding free text.
        List<ItemAppWaterMarkData> items = ItemAppWaterMarkData.convStringToList("[{\"location\":\"LT\",\"type\":\"sys\",\"content\":\"[user]\"},"
                + "{\"location\":\"RB\",\"type\":\"bundle\",\"content\":\"Harbor Cafe\"}]");
        assertEquals(ItemAppWaterMarkData.WaterMarkType.user, items.get(0).getSystemParamType());
        // The bundle item maps to noresult, so no system parameter is resolved for it.
        assertEquals(ItemAppWaterMarkData.WaterMarkType.noresult, items.get(1).getSystemParamType());
    }

    @Test
    public void appVersionReplyRoundTripAndItsMissingStatusNullAndBrokenInputs() {
        // The reply has no db version field.
        InfoAppVersion version = InfoAppVersion.convStringToItem("{\"status\":\"0\",\"latest_version\":\"3.2.1\","
                + "\"latest_version_code\":\"321\",\"min_version_code\":\"300\",\"annonce\":\"new\"}");
        assertEquals("0", version.getStatus());
        assertEquals("321", version.getLatestVersionCode());
        // The missing db version reads as "" rather than null.
        assertEquals("", version.getDbVersion());
        InfoAppVersion back = InfoAppVersion.convStringToItem(InfoAppVersion.convItemToString(version));
        assertEquals("3.2.1", back.getLatestVersion());
        assertEquals("300", back.getMinVersionCode());
        assertEquals("new", back.getAnnonce());

        // A missing status and a JSON null status both read as "-1".
        assertEquals("-1", InfoAppVersion.convStringToItem("{\"msg\":\"x\"}").getStatus());
        assertEquals("-1", InfoAppVersion.convStringToItem("{\"status\":null}").getStatus());
        // A null status is left out when written, so it reads back as failed.
        InfoAppVersion noStatus = new InfoAppVersion();
        noStatus.setMsg("m");
        assertEquals("-1", InfoAppVersion.convStringToItem(InfoAppVersion.convItemToString(noStatus)).getStatus());

        // Like the login converter, a null version is written as "".
        assertEquals("", InfoAppVersion.convItemToString(null));
        assertNull(InfoAppVersion.convStringToItem(null));
        assertNull(InfoAppVersion.convStringToItem(""));
        // Text made only of spaces gives null, just like empty text.
        assertNull(InfoAppVersion.convStringToItem("   "));
        // Non-JSON text such as an HTML page gives null.
        assertNull(InfoAppVersion.convStringToItem("<html>"));
        // An item that was read writes to non-empty text, unlike the null item above.
        assertFalse(InfoAppVersion.convItemToString(version).isEmpty());
    }
}
