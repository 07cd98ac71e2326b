package com.dalvevan.filestore;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the stored files of the file store: plain files named by an MD5 hex digest (32
 * lower-case hex digits). Sub-directories and other files, such as temporary ones, are refused.
 */
public class Md5FileFilter implements FileFilter
{
    private static final int MD5_HEX_LENGTH = 32;

    @Override
    public boolean accept(File file)
    {
        if (!file.isFile())
            return false;
        String name = file.getName();
        if (name.length() != MD5_HEX_LENGTH)
            return false;
        for (int i = 0; i < name.length(); i++)
        {
            char c = name.charAt(i);
            if (!((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')))
                return false;
        }
        return true;
    }
}
