/*
 * Sends a file as an OkHttp request body, copying it through Okio into the sink's buffer and
 * logging upload progress in roughly five-percent steps. writeTo reads the file's current size to
 * decide how many bytes to copy, and contentLength reports that same size.
 */
package com.tencent.faceid.net;

import com.tencent.faceid.log.AAILogger;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileRequestBody extends RequestBody {

    private final Logger logger = LoggerFactory.getLogger(FileRequestBody.class);

    private final File file;
    private final String contentType;

    public FileRequestBody(File file, String contentType) {
        this.file = file;
        this.contentType = contentType;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink bufferedSink) throws IOException {
        Source source = Okio.source(file);
        try {
            // An empty file gives remain = 0, so the loop is skipped and nothing is written; this
            // also keeps all nonzero in the division below.
            long all = file.length();
            long remain = all;
            int percent = 0;
            for (long readCount; remain > 0; ) {
                // read may return fewer bytes than remain, so the loop repeats until remain
                // reaches zero.
                readCount = source.read(bufferedSink.buffer(), remain);

                if (readCount != -1) {
                    remain -= readCount;
                    // Example: all = 1000 and 230 bytes read gives floor(100.0 * 230 / 1000) = 23;
                    // percent then rises by 5 per logged read, not straight past 23.
                    int percentComplete = (int) Math.floor(100.0 * (all - remain) / all);
                    // 每增加5%记录一次进度
                    if (percentComplete >= percent) {
                        percent += 5;
                        AAILogger.info(logger, "has write " + percentComplete + "%");
                    }

                } else {
                    // 文件在写出时变短了
                    throw new EOFException(file + " ended " + remain + " bytes early");
                }
            }
            AAILogger.info(logger, "file finished.");
        } finally {
            // Closing in finally releases the file even when the EOFException or a write error
            // escapes.
            if (source != null) source.close();
        }
    }

    @Override
    public long contentLength() throws IOException {
        return file.length();
    }
}
