package evtevan;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;

public class AudiClip
{
private Clip clip;
private AudioInputStream stream;

/**
 * Returns null unless the path names an existing regular file, so callers must check for null.
 */
public static AudiClip create(String fn)
{
  return new File(fn).isFile() ? new AudiClip(fn) : null;
}

public static AudiClip create(URL u)
{
  return u != null ? new AudiClip(u) : null;
}

AudiClip(String fn) // path name
{
  if ((stream = getStream(fn)) == null) return;
  clip = getClip();
}

AudiClip(URL u)
{
  if ((stream = getStream(u)) == null) return;
  clip = getClip();
}

private AudioInputStream getStream(String fn) // path name
{
  try
  {
    // A relative path is resolved against the working directory.
    stream = AudioSystem.getAudioInputStream(new File(fn).getAbsoluteFile());
  }
  catch (UnsupportedAudioFileException|IOException e){ e.printStackTrace(); stream = null; }
  return stream;
}

private AudioInputStream getStream(URL u)
{
  if (u == null) return null;
  try
  {
    stream = AudioSystem.getAudioInputStream(u);
  }
  catch (UnsupportedAudioFileException|IOException e){ e.printStackTrace(); stream = null; }
  return stream;
}

private Clip getClip()
{
  // The last clip is closed before the field takes a new one, so no line is left open.
  if (clip != null) clip.close();
  try
  {
    clip = AudioSystem.getClip();
  }
  // With no sound device AudioSystem has no clip at all and says so by IllegalArgumentException.
  catch (LineUnavailableException|IllegalArgumentException e){ e.printStackTrace(); clip = null; }
  return clip;
}

private Clip openClip()
{
  if (clip == null || stream == null) return null;
  try
  {
    // The stream goes back to its start after each open, so every clip gets the whole sound.
    stream.mark(Integer.MAX_VALUE);
    clip.open(stream);
    stream.reset();
  }
  catch (LineUnavailableException|IOException e){ e.printStackTrace(); clip = null; }
  return clip;
}

/**
 * Each call closes the last clip, takes a new one from AudioSystem and opens it on the whole stored
 * sound; start is skipped when there was no line or no sound, or opening failed, which leave clip
 * null.
 */
public void play()
{
  clip = getClip();
  clip = openClip();
  if (clip != null) clip.start();
}

public void loop()
{
  clip = getClip();
  clip = openClip();
  // The clip repeats until stop is called.
  if (clip != null) clip.loop(Clip.LOOP_CONTINUOUSLY);
}

public void stop()
{
  if (clip != null) clip.stop();
}

} // class
