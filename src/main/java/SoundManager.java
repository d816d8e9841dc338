/*
 * Plays looping MIDI background tracks through one Player held in a lazily created single
 * instance. Each play call records the track and, unless sound is off, closes the current player
 * and builds a new one from the MIDI table before starting it. Construction preloads track 0 the
 * same way.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundManager {
	
	/**
	 * Each row holds a resource path and a MIME type. play's number indexes this table, so valid
	 * tracks are 0 to 10.
	 */
	private String[][] midiSounds =
    {
        { "/snd/0.mid", "audio/midi" },
        { "/snd/21.mid", "audio/midi" },
        { "/snd/2.mid", "audio/midi" },
        { "/snd/3.mid", "audio/midi" },
        { "/snd/4.mid", "audio/midi" },
        { "/snd/5.mid", "audio/midi" },
        { "/snd/6.mid", "audio/midi" },
        { "/snd/7.mid", "audio/midi" },
        { "/snd/8.mid", "audio/midi" },
        { "/snd/9.mid", "audio/midi" },
        { "/snd/22.mid", "audio/midi" },
    };
    private String[][] wavSounds =
    {
        { "/snd/10.wav", "audio/x-wav" },
        { "/snd/11.wav", "audio/x-wav" },
        { "/snd/12.wav", "audio/x-wav" },
        { "/snd/13.wav", "audio/x-wav" },
        { "/snd/14.wav", "audio/x-wav" },
        { "/snd/15.wav", "audio/x-wav" },
        { "/snd/16.wav", "audio/x-wav" },
        { "/snd/17.wav", "audio/x-wav" },
        { "/snd/18.wav", "audio/x-wav" },
        { "/snd/19.wav", "audio/x-wav" },
        { "/snd/20.wav", "audio/x-wav" },
        { "/snd/1.wav", "audio/x-wav" },
        { "/snd/1.wav", "audio/x-wav" },
        { "/snd/23.wav", "audio/x-wav" },
        { "/snd/24.wav", "audio/x-wav" },
        { "/snd/25.wav", "audio/x-wav" },
        { "/snd/26.wav", "audio/x-wav" },
        { "/snd/27.wav", "audio/x-wav" },
        { "/snd/28.wav", "audio/x-wav" },
    };

	private Player player;
	
	// last requested track
	static int currentTrack = -1;
	
	private static SoundManager instance = null;
	
	SoundManager()
	{
		loadPlayer(0);
	}
	
	private void loadPlayer(int num)
	{
		// Any failure is swallowed and leaves player null, so play skips a track that did not load.
		try
        {
			// A number outside the table throws ArrayIndexOutOfBoundsException, which this catch
			// also turns into a null player. realize and prefetch acquire the player's resources
			// before start.
			player = Manager.createPlayer(getClass().getResourceAsStream(midiSounds[num][0]),
					midiSounds[num][1]);
	        player.realize();
	        player.prefetch();
        }
        catch (Exception	ex)
        {
			player = null;
        }
	}
	
	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}
	
	public final void stopPlayer() {
		try {
			if (player == null) {
			    return;
			}
			
			// After stop, deallocate and close the player cannot be reused, so play always loads a
			// fresh one.
			player.stop();
	        player.deallocate();
	        player.close();
	        player = null;
			
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public final void play(int num) {

		currentTrack = num;
		
		if (LookupTables.soundIndex == 1 || LookupTables.volumeLevel == 0) {
			// sound disabled
		}else {
	
			System.out.println("___________________num________:"+num);
			stopPlayer();
			loadPlayer(num);
			
			if (player != null) {
	            // A loop count of −1 repeats the track until it is stopped.
	            player.setLoopCount(-1);
	
	            VolumeControl vc = (VolumeControl)player.getControl("VolumeControl");
				// Volume starts at 50 and rises 10 per level, so level 3 gives 80.
				vc.setLevel(50 + LookupTables.volumeLevel * 10); 
	
				try {
					player.start();
				}catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
			
	}
}
