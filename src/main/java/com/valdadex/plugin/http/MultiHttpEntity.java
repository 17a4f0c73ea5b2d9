/*
 * Extends a multipart request body so that writing it out broadcasts upload progress. writeTo
 * wraps the output stream in ProgressOutputStream, which counts the bytes passing through. Each
 * time the whole percentage rises, it sends an ACTION_UPLOAD_PROGRESS Intent through the given
 * Context, carrying the upload id and the byte counts.
 */
package com.valdadex.plugin.http;

import android.content.Context;
import android.content.Intent;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

public class MultiHttpEntity extends MultipartEntity {
    
	private Context context;
	private String uploadId;
	
	public MultiHttpEntity(Context context,String uploadId) {
		this.context = context;
		this.uploadId = uploadId;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		 
		super.writeTo(new ProgressOutputStream(outstream));
	}
	
	/**
	 * 统计写出字节数并广播上传进度的输出流
	 */
	final class ProgressOutputStream extends FilterOutputStream {
		
		private long bytesWritten;
		private long lastPercent;
		private long totalBytes;
		private Intent progressIntent;

		public ProgressOutputStream(OutputStream out) {
			super(out);
			this.bytesWritten = 0;
			this.lastPercent = 0;
			this.totalBytes = getContentLength();
			
			progressIntent = new Intent(HttpConstant.ACTION_UPLOAD_PROGRESS);
			progressIntent.putExtra(HttpConstant.EXTRA_UPLOAD_ID, uploadId);
		}

		@Override
		public final void write(byte[] buffer, int offset, int length) throws IOException {
			this.bytesWritten += length;	
			reportProgress();
			// The array goes to the wrapped stream whole, so write(int) does not count it again.
			out.write(buffer, offset, length);
		}

		@Override
		public final void write(int oneByte) throws IOException {
			this.bytesWritten++;		
			reportProgress();					
			super.write(oneByte);
		}
		
		private void reportProgress() {
			// Long integer percent: with totalBytes 2000, a 30-byte write gives 3000/2000 = 1,
			// above lastPercent 0, so one broadcast goes out; the next comes only when the percent
			// reaches 2 at 40 bytes, or when the count equals the total.
			if(bytesWritten * 100 / totalBytes > lastPercent || bytesWritten == totalBytes) {		
				lastPercent = bytesWritten * 100 / totalBytes;		
				
				// One Intent object is reused, so each broadcast overwrites the previous byte
				// extras.
				progressIntent.putExtra(HttpConstant.EXTRA_UPLOAD_CURRENT_BYTE, bytesWritten);
				progressIntent.putExtra(HttpConstant.EXTRA_UPLOAD_TOTAL_BYTE, totalBytes);
				context.sendBroadcast(progressIntent);		
			}
		}
	}
}
