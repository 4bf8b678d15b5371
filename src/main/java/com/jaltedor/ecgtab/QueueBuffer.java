/*
 * Circular byte FIFO of 100 KB: put appends at writeIndex, get reads from readIndex, and both wrap
 * modulo BUFFER_SIZE. getInterval gives the unread byte count. put holds at most BUFFER_SIZE - 1
 * bytes, so equal indexes mean empty.
 */
package com.jaltedor.ecgtab;

/**
 *  队列缓存区
 *
 */
public class QueueBuffer 
{

	private final int BUFFER_SIZE = 100 * 1024;//缓冲区大小

	private byte[] data;
	
	private int readIndex;	//读取位置

	private int writeIndex;	//写入位置
	
	
	public QueueBuffer()
	{	
	    data = new byte[BUFFER_SIZE];
	    
		cleanBuffer();	   
	}
	
	//增加数据   len
	public void put(byte[] buffer,int len)
	{	
		//剩余空间不够时不写入, 避免覆盖未读数据
		if(len > BUFFER_SIZE - 1 - getInterval())
		{
			return;
		}
		
       // A write that crosses the end is split; for example, writeIndex 102300 with len 200 puts
       // 100 bytes at the end and 100 at the start, and writeIndex becomes 100.
       if(writeIndex + len > BUFFER_SIZE)    
       {
    	   int len_A = BUFFER_SIZE - writeIndex;
    	   System.arraycopy(buffer, 0, data, writeIndex, len_A);
    	   System.arraycopy(buffer, len_A, data, 0, len - len_A);
       }else 
       {
    	   System.arraycopy(buffer, 0, data, writeIndex, len);
       }
       
       writeIndex = (writeIndex + len) % BUFFER_SIZE;
	}
	
	
	//获取 len 个数据
	public int get(byte[] buffer,int offset,int len)
	{	
		//缓冲区数据长度不够
	   if(getInterval() < len)
	   {
		   len = -1;
	   }else
	   {  
		   if(readIndex + len > BUFFER_SIZE)    
	       {
	    	   int len_A = BUFFER_SIZE - readIndex;
	    	   System.arraycopy(data, readIndex, buffer, offset, len_A);
	    	   System.arraycopy(data, 0, buffer, offset + len_A, len - len_A);
	
	       }else 
	       {
	    	   System.arraycopy(data, readIndex, buffer, offset, len);
	       }
		   
		   readIndex = (readIndex + len) % BUFFER_SIZE;
	   }
       
       return len;
	}
	
	//获取下一个数据
	public byte get()
	{
	   byte temp = data[readIndex];
	   readIndex = (++readIndex) % BUFFER_SIZE;
	   return temp;
	}
	
	
	public int getInterval()
	{
		// When the write index has wrapped, the size is added; for example, write 10 and read
		// 102390 give 20.
		return (writeIndex >= readIndex)?
				writeIndex - readIndex : 
					writeIndex + BUFFER_SIZE -readIndex;	
	}
	

	//缓冲区的清空
	public void cleanBuffer()
	{
		writeIndex = 0;
		readIndex = 0;
	}
	
}
