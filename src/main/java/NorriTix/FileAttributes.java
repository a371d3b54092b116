/*
 * Holds one file's metadata and converts it to and from a ByteStream in a layout chosen by a
 * version number. The reading constructor takes an int of flag bits, then reads only the fields
 * whose bits are set, in a fixed order; some fields exist only from certain versions on. write
 * masks the stored flags down to the bits the target version can carry and emits the same fields
 * in the same order. Times are held multiplied by the shared unitScale and divided by it on write.
 * The other methods get and set fields, and clone makes a field-by-field copy.
 */
package NorriTix;

public class FileAttributes implements Cloneable {
  /**
   * Static and public, so a change affects every instance. With 1000, a wire time of 5 is held as
   * 5000, and writing 5999 sends 5 because the division drops the remainder.
   */
  static public long unitScale = 1000L;

  /**
   * Holds the flags as read or set, in full; write sends only the subset its version allows.
   */
  int flags = 0;
  /**
   * From version 4 on this holds the type byte read from the stream, where 2 marks a directory and
   * 3 a special file.
   */
  int version = 1;
  boolean isDir = false;
  boolean isSpecial = false;

  long size = 0;
  long extSize = 0;
  String owner = "";
  String group = "";
  int mode = 0;
  long modifyTime = 0;
  int modifyNanos = 0;
  long accessTime = 0;
  int accessNanos = 0;
  long changeTime = 0;
  int changeNanos = 0;
  String comment = "";
  int flagsExt = 0;
  int extra = 0;
  int attrCount = 0;
  String creator = "";
  int lifeTime = 0;
  String tag = "";

  FileAttributes() {
  }

  /**
   * The version argument picks the layout and is separate from the version field, which is set
   * from the stream.
   */
  FileAttributes(ByteStream buff, int version) {
    flags = buff.readInt();
    if (version >= 4) {
      this.version = buff.readByte();
      isDir = this.version == 2;
      isSpecial = this.version == 3;
    }
    if ((flags & 1) == 1) {
      size = buff.readLong();
    }
    if (version >= 6) {
      if ((flags & 1024) == 1024) {
        extSize = buff.readLong();
      }
    }
    if (version >= 4) {
      if ((flags & 128) == 128) {
        owner = buff.readString();
        group = buff.readString();
      }
    } else {
      if ((flags & 2) == 2) {
        owner = buff.readInt() + "";
        group = buff.readInt() + "";
      }
    }
    if ((flags & 4) == 4) {
      mode = buff.readInt();
      if (version < 4) {
        // Before version 4 the type comes from the mode bits: mode 040755 octal masks to 0x4000
        // and counts as a directory, and 0xa000 marks a special file.
        isDir = (mode & 0xf000) == 0x4000;
        isSpecial = (mode & 0xf000) == 0xa000;
      }
    }
    if (version >= 4) {
      if ((flags & 8) == 8) {
        // Bit 256 adds a nanosecond int after each time that is present.
        accessTime = buff.readLong() * unitScale;
        if ((flags & 256) == 256) {
          accessNanos = buff.readInt();
        }
      }
      if ((flags & 16) == 16) {
        modifyTime = buff.readLong() * unitScale;
        if ((flags & 256) == 256) {
          modifyNanos = buff.readInt();
        }
      }
      if ((flags & 32) == 32) {
        changeTime = buff.readLong() * unitScale;
        if ((flags & 256) == 256) {
          // nanoseconds are read and kept
          changeNanos = buff.readInt();
        }
      }
      // Bit 32768 carries a time, plus nanoseconds under bit 256, that is read only to move past
      // it.
      if ((flags & 32768) == 32768) {
        // value is skipped
        buff.readLong();
        if ((flags & 256) == 256) {
          buff.readInt();
        }
      }
    } else {
      // Before version 4, bit 8 carries two ints, access time then change time, and there is no
      // modify time.
      if ((flags & 8) == 8) {
        accessTime = buff.readInt() * unitScale;
        changeTime = buff.readInt() * unitScale;
      }
    }
    if (version >= 4) {
      if ((flags & 64) == 64) {
        comment = buff.readString();
      }
    }
    if (version >= 5) {
      if ((flags & 512) == 512) {
        flagsExt = buff.readInt();
        if (version >= 6) {
          extra = buff.readInt();
        }
      }
    }
    if (version >= 6) {
      if ((flags & 2048) == 2048) {
        attrCount = buff.readByte();
      }
      if ((flags & 4096) == 4096) {
        creator = buff.readString();
      }
      if ((flags & 8192) == 8192) {
        lifeTime = buff.readInt();
      }
      if ((flags & 16384) == 16384) {
        tag = buff.readString();
      }
    }
    // extended name/value pairs are skipped
    if ((flags & 0x80000000) == 0x80000000) {
      // This local count shadows the field attrCount, which keeps the byte read under bit 2048.
      int attrCount = buff.readInt();
      for (int i = 0; i < attrCount; ++i) {
        buff.readString();
        buff.readString();
      }
    }
  }

  public void write(ByteStream buff, int version) {
    int flags = 0;
    if (version >= 6) {
      // The masks keep only bits the version's layout writes. From version 4 on, bit 2 is cleared;
      // the version 6 mask also clears 1024, 32768 and the top bit, so extSize and the skipped
      // fields are not written.
      flags = this.flags & 0x7bfd;
    } else if (version >= 5) {
      flags = this.flags & 0x3fd;
    } else if (version >= 4) {
      flags = this.flags & 0x1fd;
    } else {
      // Before version 4 only bits 1, 2, 4 and 8 survive.
      flags = this.flags & 0xf;
    }
    buff.writeInt(flags);
    if (version >= 4) {
      buff.writeByte(this.version);
    }
    if ((flags & 1) == 1) {
      buff.writeLong(size);
    }
    if (version >= 4) {
      if ((flags & 128) == 128) {
        buff.writeString(owner);
        buff.writeString(group);
      }
    } else {
      if ((flags & 2) == 2) {
        // An empty owner or group is replaced with 0 on the object itself, and a value that does
        // not parse as an int is written as 0.
        if (owner.length() == 0) {
          owner = "0";
        }
        if (group.length() == 0) {
          group = "0";
        }
        try {
          buff.writeInt(Integer.parseInt(owner));
        } catch (Exception ex) {
          buff.writeInt(0);
        }
        try {
          buff.writeInt(Integer.parseInt(group));
        } catch (Exception ex) {
          buff.writeInt(0);
        }
      }
    }
    if ((flags & 4) == 4) {
      buff.writeInt(mode);
    }
    if (version >= 4) {
      if ((flags & 8) == 8) {
        buff.writeLong(accessTime / unitScale);
        if ((flags & 256) == 256) {
          buff.writeInt(accessNanos);
        }
      }
      if ((flags & 16) == 16) {
        buff.writeLong(modifyTime / unitScale);
        if ((flags & 256) == 256) {
          buff.writeInt(modifyNanos);
        }
      }
      if ((flags & 32) == 32) {
        buff.writeLong(changeTime / unitScale);
        if ((flags & 256) == 256) {
          buff.writeInt(changeNanos);
        }
      }
    } else {
      if ((flags & 8) == 8) {
        // The times are cast to int after the division, so values past the int range wrap.
        buff.writeInt((int)(accessTime / unitScale));
        buff.writeInt((int)(changeTime / unitScale));
      }
    }
    if (version >= 4) {
      if ((flags & 64) == 64) {
        buff.writeString(comment);
      }
    }
    if (version >= 5) {
      if ((flags & 512) == 512) {
        buff.writeInt(flagsExt);
        if (version >= 6) {
          buff.writeInt(extra);
        }
      }
    }
    if (version >= 6) {
      if ((flags & 2048) == 2048) {
        buff.writeByte(attrCount);
      }
      if ((flags & 4096) == 4096) {
        buff.writeString(creator);
      }
      if ((flags & 8192) == 8192) {
        buff.writeInt(lifeTime);
      }
      if ((flags & 16384) == 16384) {
        buff.writeString(tag);
      }
    }
  }

  public int getFlags() {
    return flags;
  }

  public void setFlags(int flags) {
    this.flags = flags;
  }

  public long getAccessTime() {
    return accessTime;
  }

  public void setAccessTime(long accessTime) {
    this.accessTime = accessTime;
  }

  public int getAccessNanos() {
    return accessNanos;
  }

  public void setAccessNanos(int accessNanos) {
    this.accessNanos = accessNanos;
  }

  public String getComment() {
    return comment;
  }

  public void setComment(String comment) {
    this.comment = comment;
  }

  public long getExtSize() {
    return extSize;
  }

  public int getFlagsExt() {
    return flagsExt;
  }

  public int getExtra() {
    return extra;
  }

  public long getModifyTime() {
    return modifyTime;
  }

  public void setModifyTime(long modifyTime) {
    this.modifyTime = modifyTime;
  }

  public int getModifyNanos() {
    return modifyNanos;
  }

  public void setModifyNanos(int modifyNanos) {
    this.modifyNanos = modifyNanos;
  }

  public int getLifeTime() {
    return lifeTime;
  }

  public long getChangeTime() {
    return changeTime;
  }

  public void setChangeTime(long changeTime) {
    this.changeTime = changeTime;
  }

  public int getChangeNanos() {
    return changeNanos;
  }

  public void setChangeNanos(int changeNanos) {
    this.changeNanos = changeNanos;
  }

  public String getTag() {
    return tag;
  }

  public String getCreator() {
    return creator;
  }

  public void setCreator(String creator) {
    this.creator = creator;
  }

  public String getOwner() {
    return owner;
  }

  public void setOwner(String owner) {
    this.owner = owner;
  }

  public int getMode() {
    return mode;
  }

  /**
   * Mode 493 gives 755.
   */
  public String getModeOctal() {
    return Integer.toOctalString(mode);
  }

  /**
   * Text is parsed as octal, so 755 sets 493. Empty text gives 0, and a non-octal digit throws
   * NumberFormatException.
   */
  public void setModeOctal(String modeText) {
    if (StringUtils.isEmpty(modeText)) {
      mode = 0;
    } else {
      mode = Integer.parseInt(modeText, 8);
    }
  }

  /**
   * Returns the count read under bit 2048, not the number of extended pairs.
   */
  public int getAttrs() {
    return attrCount;
  }

  @Override
  public Object clone() throws CloneNotSupportedException {
    // Object.clone copies each field, so the strings are shared with the copy.
    return super.clone();
  }

  public void setMode(int mode) {
    this.mode = mode;
  }

  public String getGroup() {
    return group;
  }

  public void setGroup(String group) {
    this.group = group;
  }

  public int getVersion() {
    return version;
  }

  public void setVersion(int version) {
    this.version = version;
  }

  public boolean isDirectory() {
    return isDir;
  }

  public boolean isSpecial() {
    return isSpecial;
  }

  public long getSize() {
    return size;
  }
}
