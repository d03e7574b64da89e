/*
 * Single-method callback interface that hands implementers a song string together with its Radio.
 */
package radios.musica.y.mas.Interfaces;

import radios.musica.y.mas.Classes.Radio;

public interface StreamDataReceiver {
    /**
     * Despite the name, it returns nothing: implementers receive both values.
     */
    void getTitle(String song, Radio station);
}
