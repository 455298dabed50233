import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays one MIDI resource at a time through the phone's media API.
 */
class MidiPlayer {
	
	Player player;
	
	/**
	 * Stops what played before, then plays sFile at iVolume (the MIDI scale 0-127); a null sFile
	 * only stops.
	 */
	public void start(String sFile, int iVolume) {
		if (player != null) {
			player.close();
			player = null;
		}
		if (sFile == null) return;
		try {
			InputStream is = getClass().getResourceAsStream(sFile);
			player = Manager.createPlayer(is, "audio/midi");
			player.realize();
			VolumeControl volume = (VolumeControl)player.getControl("VolumeControl");
			if (volume != null) volume.setLevel(iVolume * 100 / 127);
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
