package unnamed;

// Element that plays the sound of the camera preset the match view switches to.
public final class AudioPlayer extends Element {
	// Sound resource names, by the sound index the camera presets give.
	private String[] sounds;

	// Read the id, a count, then that many sound names; loaded stays false.
	public final void load(DataReader in) throws Exception {
		inLayer = false;
		objectId = in.readInt();
		// Sized from the count field; a count of 0 leaves no sounds, and every index then plays
		// nothing.
		sounds = new String[in.readInt()];
		for ( int i = 0; i < sounds.length; i++ ) {
			sounds[i] = in.readString();
		}
	}

	// Play the sound of the given index; a preset without one gives -1, which plays nothing.
	public final void playSound(int index) throws Exception {
		if ( 0 <= index && index < sounds.length ) {
			GameController.playSound(sounds[index]);
		}
	}
}
