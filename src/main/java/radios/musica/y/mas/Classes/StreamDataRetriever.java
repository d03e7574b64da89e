/*
 * Fetches the current song title of a radio stream once, using the ICY (Shoutcast) metadata
 * protocol. Set must be called first to supply the radio. execute then opens the stream in the
 * background, asking for inline metadata; it finds the metadata interval, skips that many audio
 * bytes, reads one metadata block and extracts StreamTitle. onPostExecute passes the title to the
 * receiver only if the radio is still RadioPlayer's current one, and end resets the fields and
 * Free.
 */
package radios.musica.y.mas.Classes;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import radios.musica.y.mas.Interfaces.StreamDataReceiver;

public class StreamDataRetriever extends AsyncTask<String, String, String> {
    private URL streamURL = null;
    private Context ctx;
    private Radio radio;
    private String result = "";
    private Map<String, String> metadata;
    public StreamDataReceiver receiver;
    /**
     * False from onPreExecute until end runs.
     */
    public boolean Free = true;


    public void Set(Context ctx, Radio radio) {
        this.radio = radio;

        // A malformed URL leaves streamURL null; doInBackground then throws inside its try and
        // yields no new title.
        try {
            streamURL = new URL(this.radio.URL());
        } catch (Exception ex) {

        }
        this.ctx = ctx;
    }


    /**
     * Splits on ";" and keeps only the parts shaped key='value'. Example: StreamTitle='A -
     * B';StreamUrl=''; maps StreamTitle to "A - B" and StreamUrl to "". A value containing ";" or
     * an apostrophe does not match and is dropped.
     */
    private Map<String, String> parseMetadata(String metaString) {
        Map<String, String> metaData = new HashMap<String, String>();
        String[] metaParts = metaString.split(";");
        Pattern p = Pattern.compile("^([a-zA-Z]+)=\\'([^\\']*)\\'$");
        Matcher m;
        for (int i = 0; i < metaParts.length; i++) {
            m = p.matcher(metaParts[i]);
            if (m.find()) {
                metaData.put(m.group(1), m.group(2));
            }
        }
        return metaData;
    }

    @Override
    protected void onPreExecute() {

        Free = false;
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... aurl) {

        InputStream is = null;
        try {
            int metaInt = 0;
            int offset = 0;
            URLConnection con = streamURL.openConnection();
            // Icy-MetaData: 1 asks the server to interleave metadata blocks into the audio.
            con.setRequestProperty("Icy-MetaData", "1");
            con.setRequestProperty("Connection", "close");
            con.setRequestProperty("Accept", null);
            con.connect();

            Map<String, List<String>> headers = con.getHeaderFields();
            is = con.getInputStream();

            // When the connection exposes no icy-metaint header, raw stream bytes are read as text
            // until a blank line or 1000 characters, then searched for an icy-metaint line.
            if (headers.containsKey("icy-metaint") == false) {

                StringBuilder headerSB = new StringBuilder();
                int next;
                while ((next = is.read()) != -1) {
                    headerSB.append((char) next);

                    if (headerSB.length() > 1000) {
                        break;
                    }
                    if (headerSB.length() > 5 && headerSB.substring(headerSB.length() - 4, headerSB.length()).equals("\r\n\r\n")) {
                        break;
                    }
                }

                Pattern p = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                Matcher m = p.matcher(headerSB.toString());
                if (m.find()) {
                    metaInt = Integer.parseInt(m.group(2));
                }
            } else {
                metaInt = Integer.parseInt(headers.get("icy-metaint").get(0));
            }

            // No interval means no metadata. end clears the receiver, so onPostExecute reports
            // nothing and no further poll is scheduled for this radio.
            if (metaInt == 0) {

                is.close();

                end();
                return null;
            }

            StringBuilder metaData = new StringBuilder();
            int b;
            // Upper bound used until the length byte is read: that byte counts 16-byte units, and
            // 255 × 16 = 4080.
            int metaDataLength = 4080; // 4080 is the max length
            boolean inData = false;
            // offset counts bytes from 1: bytes 1 to metaInt are audio, byte metaInt+1 is the
            // length byte, and metaDataLength metadata bytes follow. Example: metaInt 16000 and
            // length byte 2 give 32 bytes at offsets 16002 to 16033, and the loop stops after
            // offset 16033. A length byte of 0 stops the loop at once with empty metadata.
            while ((b = is.read()) != -1) {
                offset++;
                if (offset == metaInt + 1) {
                    metaDataLength = b * 16;
                }
                if (offset > metaInt + 1 && offset <= (metaInt + 1 + metaDataLength)) {
                    inData = true;
                } else {
                    inData = false;
                }
                // skip zero padding bytes
                if (inData) {
                    if (b != 0) {
                        metaData.append((char) b);
                    }
                }
                // are we there yet?
                if (offset > (metaInt + metaDataLength)) {
                    break;
                }
            }

            is.close();

            metadata = parseMetadata(metaData.toString());
            // Becomes null when the block has no StreamTitle.
            result = metadata.get("StreamTitle");


        } catch (Exception ex) {
            // On any failure the stream is closed and result keeps its previous value, which is
            // initially empty.
            try {
                if (is != null) is.close();
            } catch (IOException ignore) { }
        }
        return null;
    }

    @Override
    protected void onPostExecute(String unused) {
        if (receiver != null) {
            // A title for a radio that is no longer current is discarded, which also ends that
            // radio's polling loop.
            if (RadioPlayer.me.getCurrentRadio() == radio) {
                receiver.getTitle(result, radio);
            }
        }
        end();
    }

    /**
     * Drops the references to the radio, context and receiver and marks the task free.
     */
    private void end() {
        if (metadata != null){
            metadata.clear();
        }

        metadata = null;
        radio = null;

        streamURL = null;
        ctx = null;
        receiver = null;
        Free = true;
    }
}
