/*
 * An immutable record that ExpansionFileManager reads to build each expected file's name and check
 * its size.
 */
package com.tellenia.PurePoolPaid;

///////////////////////////////////////////////////////////////////////////////
// One expansion (OBB) file: main or patch, its version and its size in bytes.
public class XAPKFile {
///////////////////////////////////////////////////////////////////////////////

  public final boolean mIsMain;
  public final int     mFileVersion;
  /**
   * Compared exactly with the file's length on disk; a file one byte off counts as missing.
   */
  public final long    mFileSize;

  public XAPKFile( boolean _isMain, int _fileVersion, long _fileSize )
  {
    mIsMain      = _isMain;
    mFileVersion = _fileVersion;
    mFileSize    = _fileSize;
  }
}
