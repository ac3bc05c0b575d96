/*
 * Runs one network exchange and reports the outcome to a CommandListener as one of the shared
 * Command constants. The mode given at construction picks the work: 1 posts to register.php, 5 to
 * activate.php, and 4 uploads every stored record to sync.php. Any other value reports
 * downloadedCommand without contacting the server. Each request path calls postMultipart first,
 * which fills the url and uploadFileBytes fields, and then sendRequest, which posts those bytes
 * and feeds the reply through readResponse into the XfrImporter while advancing the progress
 * Gauge. commandAction is called from inside run, so when the task is started as a thread the
 * listener runs on that thread.
 */
package dratatec;

import dratatec.store.XfrImporter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.rms.RecordEnumeration;

public final class SyncTask extends Thread {
    /**
     * Shared by all tasks, so a listener can compare the command it receives against these
     * constants.
     */
    public static final Command downloadedCommand = new Command("Downloaded", Command.SCREEN, 3);
    public static final Command failedCommand = new Command("Failed", Command.SCREEN, 3);
    public static final Command registeredCommand = new Command("Registered", Command.SCREEN, 3);
    public static final Command activatedCommand = new Command("Activated", Command.SCREEN, 3);
    public static final Command syncDoneCommand = new Command("Sync Done", Command.SCREEN, 3);

    /**
     * Target of the pending request, set by postMultipart and read by sendRequest.
     */
    private String url = null;
    private CommandListener listener = null;
    private Displayable displayable = null;
    private XfrImporter store = null;
    private int mode = 0;
    private Gauge progressGauge = null;

    /** Name-Value pairs in multipart request */
    private Hashtable params = null;

    /**
     * Complete multipart body built by postMultipart: the part headers, the raw file bytes and the
     * closing trailer.
     */
    private byte[] uploadFileBytes = null;

    /**
     * Separates the multipart parts. The same value is placed in the Content-Type header in
     * sendRequest, so the two must stay in step.
     */
    private static final String boundary = "----------V2ymHFg03ehbqgZCaKO6jy";

    public SyncTask(CommandListener listener, Displayable fromDisplayable,
            Hashtable params, XfrImporter store, int mode,Gauge pgauge) {
        this.listener = listener;
        this.params = params;
        this.displayable = fromDisplayable;
        this.store = store;
        this.mode = mode;
        this.progressGauge = pgauge;
    }

    /** @return the companion website's base address, the system property sync.server where set */
    private static String server() {
        // Endpoint names are appended directly to this base, so a configured sync.server value
        // needs a trailing slash.
        String base = System.getProperty("sync.server");
        return (base == null) ? "https://server.example/sync/" : base;
    }

    /** Runs the request selected by the mode and reports the result to the listener */
    public final void run() {
        // Sends params plus a fixed text file part. A request that does not complete, or any
        // exception, reports failedCommand instead of registeredCommand.
        if (mode == 1) {
            Command resultCommand = registeredCommand;

            String xfrdata = "Once upon a time there was a Dreamer";
            byte[] data = xfrdata.getBytes();
            try {
                String url = server() + "register.php";

                postMultipart(url, params, "upload_field",
                        "sanpan.txt", "text/plain", data);
                if (!sendRequest()) {
                    resultCommand = failedCommand;
                }
            } catch (Exception e) {
                resultCommand = failedCommand;
            }
            listener.commandAction(resultCommand, displayable);
            return;
        }

        if (mode == 4) {
            syncRecords();
            return;
        }

        if (mode == 5) {
            Command resultCommand = activatedCommand;

            String xfrdata = "Once upon a time there was a Dreamer";
            byte[] data = xfrdata.getBytes();
            try {
                String url = server() + "activate.php";

                postMultipart(url, params, "upload_field",
                        "sanpan.txt", "text/plain", data);
                if (!sendRequest()) {
                    resultCommand = failedCommand;
                }
            } catch (Exception e) {
                resultCommand = failedCommand;
            }
            listener.commandAction(resultCommand, displayable);
            return;
        }

        // Any mode other than 1, 4 or 5 sends no request and reports downloadedCommand at once.
        listener.commandAction(downloadedCommand, displayable);
    }

    /**
     * Joins the text of every stored record, each followed by a newline, into one upload. It then
     * empties the store, posts the collected bytes and reports syncDoneCommand or failedCommand.
     */
    private void syncRecords() {
        ByteArrayOutputStream bas;
        byte[] bytes;
        Command resultCommand = syncDoneCommand;
        try {
            int vlen = 0;
            bas = new ByteArrayOutputStream();

            for (RecordEnumeration re = store.enumerate(); re
                    .hasNextElement();) {
                int ix = re.nextRecordId();
                String line = store.getRecordText(ix) + "\n";
                bas.write(line.getBytes());
            }
            bytes = bas.toByteArray();
            bas.close();
            store.clear();
            String url = server() + "sync.php";
            postMultipart(url, params, "upload_field", "sanpan.txt",
                    "text/plain", bytes);

            if (!sendRequest()) {
                resultCommand = failedCommand;
            }
        } catch (Exception e2) {
            resultCommand = failedCommand;
        }
        listener.commandAction(resultCommand, displayable);
        return;
    }

    /**
     * Construct multipart HTTP POST header and data
     * @param url the remote URL
     * @param params table of Name-Value pairs sent as form fields
     * @throws IOException
     */
    private void postMultipart(String url, Hashtable params,
            String fieldname, String fileName,
            String fileType, byte[] file) throws IOException {

        // Stores url for sendRequest, then concatenates the header, the raw file bytes and the
        // "--boundary--" trailer into uploadFileBytes. The trailer starts with CRLF so it closes
        // the file part's content.
        this.url = url;

        String header = buildMultipartHeader(boundary, params,
                fieldname, fileName, fileType);
        String trailer = "\r\n--" + boundary + "--\r\n";

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        baos.write(header.getBytes());
        baos.write(file);
        baos.write(trailer.getBytes());

        uploadFileBytes = baos.toByteArray();
        baos.close();
    }

    /**
     * Writes an opening boundary, then for each param a form-data part followed by another
     * boundary line, so the last boundary opens the file part. With boundary B and params {lid=x}
     * the text starts "--B", "Content-Disposition: form-data; name="lid"", a blank line, "x",
     * "--B", with each line ending in CRLF. Keys and values must be Strings. Anything else throws
     * ClassCastException, which the callers in run turn into failedCommand. An empty fieldname
     * omits the file part header.
     */
    private static String buildMultipartHeader(String boundary, Hashtable params,
            String fieldname, String fileName, String fileType) {
        StringBuffer result = new StringBuffer();

        result.append("--").append(boundary).append("\r\n");

        for (Enumeration e = params.keys(); e.hasMoreElements();) {
            String key = (String) e.nextElement();
            String value = (String) params.get(key);
            result.append("Content-Disposition: form-data; name=\"").append(
                    key).append("\"\r\n").append("\r\n").append(value)
                    .append("\r\n").append("--").append(boundary)
                    .append("\r\n");
        }
        // Add file
        if (fieldname.length() > 0) {
            result.append("Content-Disposition: form-data; name=\"").append(
                    fieldname);
            result.append("\"; filename=\"").append(fileName);
            result.append("\"\r\n").append("Content-Type: ").append(
                    fileType).append("\r\n\r\n");
        }
        return result.toString();
    }

    /**
     * Read response and store data
     * @param len the HTTP length if available, else -1
     * @return true if data transfer completed ok
     */
    private boolean readResponse(InputStream inputStream, long len) {
        try {
            int total = 0;
            byte[] data = new byte[1024];
            // With a known length the gauge spans the whole reply. Otherwise it is scaled to the
            // 30 KB cap used below.
            if (len != -1) {
                progressGauge.setMaxValue((int) len);
            } else {
                progressGauge.setMaxValue(10 * 3 * 1024);
            }
            int n = inputStream.read(data, 0, data.length);

            while (n > 0) {
                // Each chunk is handed over with its byte count because the buffer is reused and
                // only its first n bytes are valid.
                store.storeChunk(data, n);
                n = inputStream.read(data, 0, data.length);
                total += n;
                progressGauge.setValue(total);
                // Replies larger than 30 KB are cut off and reported as a failure.
                if (total > 30 * 1024) {
                    return false;
                }
                if (len != -1) {
                    if (total >= len) {
                        return false;
                    }
                }
            }
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Posts the prepared multipart body and stores the response
     * @return true if all data transferred correctly
     */
    private boolean sendRequest() {
        HttpConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        boolean result = false;
        try {
            // url must already have been set by postMultipart. An address that cannot be opened
            // throws and leaves result false.
            connection = (HttpConnection) Connector.open(url);

            // This boundary must match the one written into uploadFileBytes, or the server cannot
            // split the parts.
            connection.setRequestProperty("Content-Type",
                    "multipart/form-data; boundary=" + boundary);

            connection.setRequestMethod(HttpConnection.POST);
            outputStream = connection.openOutputStream();
            // HERE THE FILE IS POSTED TO THE SERVER
            outputStream.write(uploadFileBytes);
            outputStream.close();
            inputStream = connection.openInputStream();

            // getLength returns -1 when the reply has no Content-Length, which readResponse treats
            // as an unknown size.
            result = readResponse(inputStream, connection.getLength());
        } catch (Exception e) {
        } finally {
            // Closes the response stream and the connection whether or not the exchange succeeded,
            // and ignores errors from closing.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e2) {
            }
        }
        return result;
    }
}
