/*
 * Probes which audio protocols the MMAPI Manager supports for wav, MIDI and tone sequences, then
 * preloads players for looping MIDI music, two fixed wav effects and three tone sequences. All
 * players and volume controls are static, so every instance and the static playEffect and
 * releaseAll share one set. detectProtocols sets the support flags that gate loading, volume
 * changes and playback, so it has to run before any player is built. loadSound rebuilds a separate
 * wav player, which must be loaded before playSound(1) can play it. Failures are recorded with
 * PegasusMidlet.getApp().addError, and many also set the effects volume to 0.
 */
package com.calvozo.engine;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.ToneControl;
import javax.microedition.media.control.VolumeControl;

public class SoundManager {
    /**
     * Static so the players outlive any single SoundManager and can be reached from the static
     * releaseAll and playEffect; each stays null when its support flag is off or its loading
     * throws.
     */
    private static Player explosionPlayer,
            sfxPlayer,
            reservePlayerA,
            gunshotPlayer,
            reservePlayerB,
            destructiveTonePlayer,
            attackTonePlayer,
            alertTonePlayer,
            musicPlayer;
    /**
     * Each control is fetched from its matching player after realize, and any of them can stay
     * null if loading failed, which is why setVolume checks the music and wav controls before
     * calling setLevel.
     */
    private static VolumeControl destructiveToneVolume,
            attackToneVolume,
            alertToneVolume,
            sfxVolume,
            explosionVolume,
            gunshotVolume,
            musicVolume;
    /**
     * Reused for every load from a resource; only the createPlayer call that follows each
     * assignment reads it.
     */
    private static InputStream stream;
    // Support
    private boolean
            midiDeviceSupported,
            midiFileSupported,
            wavFileSupported,
            toneSeqSupported;

    /**
     * Holds the last level given to setVolume so that a sfx player built later by loadSound starts
     * at the same level; it is 0 until setVolume is first called.
     */
    private static int effectsVolume;

    /**
     * Each kind of audio is loaded in its own guarded block, so a failure while loading music
     * leaves the wav and tone players to load normally, and the reverse.
     */
    public SoundManager() {
        String wavPath = "";
        detectProtocols();
        midiDeviceSupported = false;
        toneSeqSupported = false;
        if (midiDeviceSupported) {
            try {
                // A 1 ms tone at volume 0 makes no audible sound; it only checks that tone
                // playback works, and if it throws, the app's effects volume is set to 0.
                Manager.playTone(60, 1, 0);
            } catch (MediaException ex) {
                PegasusMidlet.getApp().setEffectsVolume(0);
                ex.printStackTrace();
            }
        }
        // Load midi file
        if (midiFileSupported) {
            try {
                // realize and prefetch run at load time so that a later start has the media and
                // resources ready; realize must also come before getControl, which throws
                // IllegalStateException on an unrealized player.
                stream = getClass().getResourceAsStream("/knight.mid");
                musicPlayer = Manager.createPlayer(stream, "audio/midi");
                musicPlayer.realize();
                musicPlayer.prefetch();
                // -1 loops the music endlessly once it is started.
                musicPlayer.setLoopCount(-1);
                musicVolume = (VolumeControl) musicPlayer.getControl("VolumeControl");
            } catch (IOException e) {
                // Music failures only record errors; unlike the wav failures below, they leave the
                // effects volume untouched.
                PegasusMidlet.getApp().addError("" + e);
                PegasusMidlet.getApp().addError("Failed loading music.");
            } catch (MediaException e) {
                PegasusMidlet.getApp().addError("" + e);
                PegasusMidlet.getApp().addError("Failed loading music.");
            } catch (IllegalStateException e) {
                PegasusMidlet.getApp().addError("" + e);
                PegasusMidlet.getApp().addError("Failed loading music.");
            } catch (SecurityException e) {
                PegasusMidlet.getApp().addError("" + e);
                PegasusMidlet.getApp().addError("Failed loading music.");
            }
        }
        // Load wav explosion file
        if (wavFileSupported) {
            try {
                // The explosion and gunshot share one try block, so if the explosion throws, the
                // gunshot is not created either; wavPath holds the label of the step being loaded
                // for the console message.
                wavPath = "plasmaTorch";
                stream = getClass().getResourceAsStream("/Explosion.wav");
                explosionPlayer = Manager.createPlayer(stream, "audio/x-wav");
                explosionPlayer.realize();
                explosionPlayer.prefetch();
                explosionVolume = (VolumeControl) explosionPlayer.getControl("VolumeControl");
                wavPath = "gunshot";
                gunshotPlayer = Manager.createPlayer(getClass().getResourceAsStream("/handgun2.wav"), "audio/x-wav");
                gunshotPlayer.realize();
                gunshotPlayer.prefetch();
                gunshotVolume = (VolumeControl) gunshotPlayer.getControl("VolumeControl");
            } catch (IOException e) {
                // Any wav load failure here also sets the effects volume to 0 through the app, so
                // the effects are turned down together.
                System.err.println("Failed loading " + wavPath + "(IOException)");
                PegasusMidlet.getApp().addError("Failed loading explosion.wav");
                PegasusMidlet.getApp().setEffectsVolume(0);
            } catch (MediaException e) {
                System.err.println("Failed loading " + wavPath + "(MediaException)");
                e.printStackTrace();
                PegasusMidlet.getApp().addError("Failed loading explosion.wav");
                PegasusMidlet.getApp().setEffectsVolume(0);
            }
        }
        if (toneSeqSupported) {
            try {
                destructiveTonePlayer = Manager.createPlayer("device://tone");
                // Realized but not prefetched, because ToneControl.setSequence throws
                // IllegalStateException once a player is prefetched or started, so the sequence
                // has to be set first.
                destructiveTonePlayer.realize();

                ToneControl control = (ToneControl) destructiveTonePlayer.getControl("ToneControl");
                destructiveToneVolume = (VolumeControl) destructiveTonePlayer.getControl("VolumeControl");

                // play a short tone
                byte[] note = new byte[]{ToneControl.VERSION, 1,        // Version 1
                        ToneControl.TEMPO, 30,     // Tempo 30
                        55, 8};          // Note 55, duration 8
                control.setSequence(note);
            } catch (IOException e) {

            } catch (MediaException e) {

            }

            // Each tone player has its own try block, so a failure creating one leaves the other
            // two to load.
            try {
                attackTonePlayer = Manager.createPlayer("device://tone");
                attackTonePlayer.realize();

                ToneControl control = (ToneControl) attackTonePlayer.getControl("ToneControl");
                attackToneVolume = (VolumeControl) attackTonePlayer.getControl("VolumeControl");

                // play a short tone
                byte[] note = new byte[]{ToneControl.VERSION, 1,        // Version 1
                        ToneControl.TEMPO, 30,     // Tempo 30
                        50, 8};          // Note 50, duration 8
                control.setSequence(note);
            } catch (IOException e) {

            } catch (MediaException e) {

            }

            try {
                alertTonePlayer = Manager.createPlayer("device://tone");
                alertTonePlayer.realize();

                ToneControl control = (ToneControl) alertTonePlayer.getControl("ToneControl");
                alertToneVolume = (VolumeControl) alertTonePlayer.getControl("VolumeControl");

                // play a short tone
                byte[] note = new byte[]{ToneControl.VERSION, 1,        // Version 1
                        ToneControl.TEMPO, 30,     // Tempo 30
                        60, 8};          // Note 60, duration 8
                control.setSequence(note);
            } catch (IOException e) {

            } catch (MediaException e) {

            }
        }
    }

    /**
     * Replaces the shared sfx player with one built from the wav resource at path; playSound(1)
     * then plays it. A null path or missing wav support keeps the old player. The old player is
     * closed first unless it is already CLOSED, for example after releaseAll. The new player gets
     * effectsVolume straight away, since setVolume only reaches players that exist at the time it
     * runs.
     */
    public final void loadSound(String path) {
        if (path != null) {
            if (wavFileSupported) {
                try {
                    stream = getClass().getResourceAsStream(path);
                    if (sfxPlayer != null) {
                        if (sfxPlayer.getState() != Player.CLOSED) {
                            sfxPlayer.close();
                        }
                    }
                    sfxPlayer = Manager.createPlayer(stream, "audio/x-wav");
                    sfxPlayer.realize();
                    sfxPlayer.prefetch();
                    sfxVolume = (VolumeControl) sfxPlayer.getControl("VolumeControl");
                    sfxVolume.setLevel(SoundManager.effectsVolume);
                } catch (IOException e) {
                    System.err.println("Failed loading " + path + "(IOException)");
                    PegasusMidlet.getApp().addError("Failed loading: " + path);
                    PegasusMidlet.getApp().setEffectsVolume(0);
                } catch (MediaException e) {
                    System.err.println("Failed loading " + path + "(MediaException)");
                    e.printStackTrace();
                    PegasusMidlet.getApp().addError("Failed loading: " + path);
                    PegasusMidlet.getApp().setEffectsVolume(0);
                }
            }
        }
    }

    /**
     * Stores volume for sfx players built later and pushes it to every existing player. Music runs
     * 10 below the effects level, floored at 0: volume 30 gives music 20, and volume 8 gives 0.
     * Music stops when volume is 0 or less. It starts when its previous level was 0 and volume is
     * now positive, so raising volume from 0 to 8 starts the music at level 0.
     */
    public final void setVolume(int volume) {
        SoundManager.effectsVolume = volume;
        if (midiFileSupported && musicVolume != null) {
            // Read before the new level is set, so the restart check below compares against the
            // old music level, not the one just written.
            int level = musicVolume.getLevel();
            musicVolume.setLevel(Math.max(0, volume - 10));
            if (volume <= 0) {
                stopMusic();
            }
            if ((level == 0) && (volume > 0)) {
                startMusic();
            }
        }
        if (wavFileSupported) {
            if (sfxVolume != null) {
                sfxVolume.setLevel(volume);
            }
            if (explosionVolume != null) {
                explosionVolume.setLevel(volume);
            }
            if (gunshotVolume != null) {
                gunshotVolume.setLevel(volume);
            }
        }
        if (toneSeqSupported) {
            destructiveToneVolume.setLevel(volume);
            attackToneVolume.setLevel(volume);
            alertToneVolume.setLevel(volume);
        }
    }

    /**
     * Does nothing without MIDI file support or a loaded music player; a failure to start is only
     * recorded as an app error.
     */
    public final void startMusic() {
        if (midiFileSupported && musicPlayer != null) {
            try {
                musicPlayer.start();
            } catch (MediaException ex) {
                PegasusMidlet.getApp().addError("Failed to start music.");
            }
        }
    }

    /**
     * A stop failure is ignored. MMAPI stop pauses at the current media time, so a later
     * startMusic resumes the loop instead of restarting it.
     */
    public final void stopMusic() {
        if (midiFileSupported && musicPlayer != null) {
            try {
                musicPlayer.stop();
            } catch (MediaException e) {
            }
        }
    }

    /**
     * Plays nothing unless wav files are supported and the app reports sound effects on; soundId
     * is passed to playEffect unchanged.
     */
    public final void playSound(int soundId) {
        if (wavFileSupported) {
            if (PegasusMidlet.getApp().areSoundEffectsOn()) {
                playEffect(soundId);
            }
        }
    }

    /**
     * Maps ids to players: 0 is the explosion, 1 is the player loaded by loadSound and 2 is the
     * gunshot; any other id does nothing. Each start is guarded, so a missing or failing player
     * only logs. For ids 1 and 2, a null player also sets the effects volume to 0.
     */
    private static void playEffect(int soundId) {
        switch (soundId) {
            case 0:
                try {
                    // A null explosion player only adds an app error; it does not change the
                    // effects volume the way ids 1 and 2 do.
                    explosionPlayer.start();
                } catch (MediaException e) {
                    System.err.println(e);
                    System.out.println("Failed to play explosion sound.");
                } catch (NullPointerException e) {
                    PegasusMidlet.getApp().addError("Explosion NullPointerException: " + e);
                    System.err.println(e);
                    System.out.println("Failed to play explosion sound.");
                }
                break;
            case 1:
                try {
                    // Stopping and rewinding a sfx that is already playing makes a repeated
                    // trigger replay it from the beginning rather than letting the old playback
                    // run on.
                    if (sfxPlayer.getState() == Player.STARTED) {
                        sfxPlayer.stop();
                        sfxPlayer.setMediaTime(0);
                    }
                } catch (MediaException e) {
                    PegasusMidlet.getApp().addError("playSound: MediaException: " + e);
                    System.err.println(e);
                    System.out.println("Failed to stop sounds.");
                } catch (Exception e) {
                    // Do nothing.
                    // Supress exception of Null.stop() call when the player is first created.
                }
                try {
                    sfxPlayer.start();
                } catch (MediaException e) {
                    System.err.println(e);
                    System.out.println("Failed to play plasmaTorch sound.");
                } catch (NullPointerException e) {
                    PegasusMidlet.getApp().setEffectsVolume(0);
                    PegasusMidlet.getApp().addError("plasmaTorch NullPointerException: " + e);
                    System.err.println(e);
                    System.out.println("Failed to play plasmaTorch sound.");
                } catch (Exception e) {
                }
                break;
            case 2:
                try {
                    gunshotPlayer.start();
                } catch (MediaException e) {
                    System.err.println(e);
                    System.out.println("Failed to play gunshot sound.");
                } catch (NullPointerException e) {
                    PegasusMidlet.getApp().setEffectsVolume(0);
                    PegasusMidlet.getApp().addError("Gunshot NullPointerException: " + e);
                    System.err.println(e);
                    System.out.println("Failed to play gunshot sound.");
                }
                break;
        }
    }

    /**
     * Plays note 55. With MIDI device support this is a one-off 100 ms Manager.playTone at the
     * app's effects volume; otherwise the preset tone player is used. The tone path stops a
     * running sequence and rewinds it to 0, so each call replays it from the start.
     */
    public final void playDestructive() {
        if (midiDeviceSupported) {
            if (PegasusMidlet.getApp().areSoundEffectsOn()) {
                try {
                    Manager.playTone(55, 100, PegasusMidlet.getApp().getEffectsVolume());
                } catch (Exception e) {
                    System.out.println("Failed to play destructive sound!");
                    System.err.println("Error: " + e);
                }
            }
        } else if (toneSeqSupported) {
            if (PegasusMidlet.getApp().areSoundEffectsOn()) {
                try {
                    if (destructiveTonePlayer.getState() == Player.STARTED) {
                        destructiveTonePlayer.stop();
                    }
                    destructiveTonePlayer.setMediaTime(0);
                    destructiveTonePlayer.start();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as playDestructive, but with note 50 and the attack tone player.
     */
    public final void playEnemyAttack() {
        if (midiDeviceSupported) {
            if (PegasusMidlet.getApp().areSoundEffectsOn()) {
                try {
                    Manager.playTone(50, 100, PegasusMidlet.getApp().getEffectsVolume());
                } catch (Exception e) {
                    System.out.println("Failed to play enemy attack sound!");
                    System.err.println("Error: " + e);
                }
            }
        } else if (toneSeqSupported) {
            if (PegasusMidlet.getApp().areSoundEffectsOn()) {
                try {
                    if (attackTonePlayer.getState() == Player.STARTED) {
                        attackTonePlayer.stop();
                    }
                    attackTonePlayer.setMediaTime(0);
                    attackTonePlayer.start();
                } catch (MediaException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes each player that was created, releasing its audio resources. The fields keep their
     * closed players, which is why loadSound checks for CLOSED before it closes the old sfx
     * player.
     */
    public static void releaseAll() {
        if (explosionPlayer != null) {
            explosionPlayer.close();
        }
        if (sfxPlayer != null) {
            sfxPlayer.close();
        }
        if (reservePlayerA != null) {
            reservePlayerA.close();
        }
        if (gunshotPlayer != null) {
            gunshotPlayer.close();
        }
        if (reservePlayerB != null) {
            reservePlayerB.close();
        }
        if (destructiveTonePlayer != null) {
            destructiveTonePlayer.close();
        }
        if (attackTonePlayer != null) {
            attackTonePlayer.close();
        }
        if (alertTonePlayer != null) {
            alertTonePlayer.close();
        }
        if (musicPlayer != null) {
            musicPlayer.close();
        }
    }

    /**
     * Each MIME type is queried in its own try block, so a failure for one type leaves the flags
     * for the others as found. This method only sets flags to true and never clears them.
     */
    public final void detectProtocols() {
        String protocols[] = new String[]{""};
        try {
            // Use the mime type to detect supported part of the audio spec.
            protocols = Manager.getSupportedProtocols("audio/x-wav");
            for (int i = 0; i < protocols.length; i++) {
                // For wav only the file protocol matters, so the search stops at the first match.
                if (protocols[i].equals("file")) {
                    wavFileSupported = true;
                    System.out.println("wav files supported");
                    break;
                }
            }
        } catch (Exception er) {
            System.err.println("error: getSupportedProtocols(wav)");
        }
        try {
            // Use the mime type to detect supported part of the audio spec.
            protocols = Manager.getSupportedProtocols("audio/midi");
            // There is no break here because a single pass has to look for both device and file.
            for (int i = 0; i < protocols.length; i++) {
                if (protocols[i].equals("device")) {
                    midiDeviceSupported = true;
                    System.out.println("midi device supported");
                }
                if (protocols[i].equals("file")) {
                    midiFileSupported = true;
                    System.out.println("midi file supported");
                }
            }
        } catch (Exception er) {
            System.err.println("error: getSupportedProtocols(midi)");
        }
        try {
            // Use the mime type to detect supported part of the audio spec.
            protocols = Manager.getSupportedProtocols("audio/x-tone-seq");
            for (int i = 0; i < protocols.length; i++) {
                if (protocols[i].equals("device")) {
                    toneSeqSupported = true;
                    System.out.println("tone-seq device supported");
                    break;
                }
            }
        } catch (Exception er) {
            System.err.println("error: getSupportedProtocols(midi)");
        }
    }
}
