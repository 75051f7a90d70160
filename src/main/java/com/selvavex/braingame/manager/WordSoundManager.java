/*
 * Loads the game's sound effects and plays them according to the player's sound setting. The
 * setting is read lazily from the prefs manager and cached until isSoundPrefRead is cleared, which
 * WordPrefsManager does whenever the setting changes. initializeSounds must run before any play
 * call, or the sound is null and is logged and skipped.
 */
package com.selvavex.braingame.manager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.selvavex.braingame.WordGame;

public class WordSoundManager {

    private Sound soundClickButton, soundFindWord, soundWinGame, soundSelectLang, soundSelectBoard;

    public boolean isSoundEnabled = false;
    public boolean isSoundPrefRead = false;

    private final WordGame wordGame;

    public WordSoundManager(WordGame wordGame) {
        this.wordGame = wordGame;
    }

    public void initializeSounds() {
        soundClickButton = Gdx.audio.newSound(Gdx.files.internal("sfx/button_press.mp3"));
        soundFindWord = Gdx.audio.newSound(Gdx.files.internal("sfx/find_word.mp3"));
        soundWinGame = Gdx.audio.newSound(Gdx.files.internal("sfx/win_game.mp3"));
        soundSelectLang = Gdx.audio.newSound(Gdx.files.internal("sfx/select_lang.mp3"));
        soundSelectBoard = Gdx.audio.newSound(Gdx.files.internal("sfx/select_board.mp3"));
    }

    public void playButtonSound() {
        playSound(soundClickButton);
    }
    public void playFindWordSound() {
        playSound(soundFindWord);
    }
    public void playWinGameSound() {
        playSound(soundWinGame);
    }
    public void playSelectLangSound() {
        playSound(soundSelectLang);
    }
    public void playSelectBoardSound() {
        playSound(soundSelectBoard);
    }

    /**
     * Plays at full volume, and only when the cached setting is on.
     */
    public void playSound(Sound soundObj) {
        readSoundPrefIfNeeded();
        if(isSoundEnabled) {
            playSoundWithVolume(soundObj, 1);
        }
    }

    public void playSoundWithVolume(final Sound soundObj, final float volume) {
        if(soundObj == null) {
            Gdx.app.log(getClass().getName(), "playSoundWithVolume: Sound null??");
            return;
        }
        readSoundPrefIfNeeded();
        if(isSoundEnabled) {

            // Posts playback to the libGDX application thread, so callers on other threads can
            // still trigger sounds.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    soundObj.play(volume);
                }
            });

        }
    }

    private void readSoundPrefIfNeeded() {
        if(!isSoundPrefRead) {
            isSoundEnabled = wordGame.prefsManager.isSoundEffectsOn();
            isSoundPrefRead = true;
        }
    }


}
