/*
 * Runs one MSN peer-to-peer (application/x-msnmsgrp2p) exchange with a single contact over the
 * account's connection. It parses incoming binary P2P messages and answers an invitation with an
 * acknowledgement, a 200 OK, a data-preparation message and the account's pending bytes in chunks.
 * It also reassembles incoming data chunks into a picture. Each outgoing message is a MSG command
 * line, the MIME preamble in header, a 48-byte header of twelve 4-byte little-endian slots, and a
 * body. State is shared across calls: sequence advances with outgoing messages, callId ties
 * invite, 200 OK and close together, and fileData collects chunks until the last one arrives.
 */
package Rise;

import java.io.ByteArrayOutputStream;

final class MsnP2pSession {
    MsnRise msnRise;
    MsnSocketThread account;
    /**
     * MIME preamble built once in the constructor and copied into every outgoing message; its byte
     * length is part of each declared MSG length.
     */
    String header;
    /**
     * Identifier written into slot 1 of outgoing headers. An incoming invite reseeds it randomly,
     * send200Ok moves it back by 3 and later sends step it forward, so for a seed R the ack, 200
     * OK, data preparation and file data carry R, R-3, R-2 and R-1.
     */
    int sequence;
    /**
     * Random id placed in slot 8 of the data-preparation message; an incoming acknowledgement
     * whose slot 9 equals it is recognised as answering that message.
     */
    int dataPrepId = 0;
    /**
     * Copy of sequence taken right after send200Ok adjusts it; here it is only logged in the
     * acknowledgement branch.
     */
    long baseIdentifier;
    /**
     * Call-ID generated by sendInvite and repeated in the 200 OK and close messages; it stays null
     * until sendInvite runs.
     */
    String callId;
    /**
     * Random id put in slot 8 by each sendData call, compared with slot 9 of incoming
     * acknowledgements.
     */
    int dataAckId = 0;
    /**
     * Random id put in slot 8 of the close message.
     */
    int closeId = 0;
    /**
     * Random id put in slot 8 of the 200 OK, compared with slot 9 of incoming acknowledgements.
     */
    int ok200Id = 0;
    /**
     * Random number drawn for each request; it is written into the invite body and copied into
     * objectId or contextRequestId so the finished transfer can be routed.
     */
    int contextSequence = 0;
    /**
     * Session id parsed from an incoming invite's SessionID line and written into slot 0 of
     * data-preparation and data messages; if the value cannot be parsed, a fixed fallback number
     * is used.
     */
    int sessionId = 0;
    /**
     * Context text from the most recent incoming invite; set to empty when it cannot be extracted.
     */
    String context = "";
    /**
     * Marker set by requestContactObject; a completed transfer whose slot 0 equals it is saved as
     * the contact's display picture.
     */
    int objectId;
    /**
     * Marker set by requestObject; a completed transfer whose slot 0 equals it is shown in the
     * chat buffer.
     */
    int contextRequestId;
    /**
     * Four NUL characters appended after text bodies as a 4-byte footer; they are left out of the
     * body length but covered by the +4 in each declared MSG length.
     */
    String padding = "\0\0\0\0";
    /**
     * Four zero bytes used to fill empty header slots; writing 3 bytes from it after a single flag
     * byte completes a full 4-byte slot.
     */
    byte[] zeroBytes = {0, 0, 0, 0};
    /**
     * Accumulates the payload of incoming data chunks across calls to handleP2pMessage until the
     * chunk ending at the total size arrives, then is reset.
     */
    ByteArrayOutputStream fileData = new ByteArrayOutputStream();
    
    // SLP Header alanları
    String chunkHeader;
    /**
     * Hex strings, eight digits each and already byte-reversed, for the slots of the last invite
     * header; sendInvite fills them together with chunkHeader and writeHexFields writes them out.
     */
    String identifier;
    String reserved1;
    String reserved2;
    String totalSize;
    String reserved3;
    String dataSize;
    String reserved4;
    String ackId;
    String reserved5;
    String reserved6;
    String reserved7;
    
    public MsnP2pSession(MsnSocketThread account, MsnRise msnRise) {
        this.msnRise = msnRise;
        this.account = account;
        // getAccountId is read once here, so P2P-Dest keeps the contact id the account reported at
        // construction time.
        this.header = new StringBuffer()
            .append("MIME-Version: 1.0\r\n")
            .append("Content-Type: application/x-msnmsgrp2p\r\n")
            .append("P2P-Dest: ").append(getAccountId()).append("\r\n")
            .append("\r\n")
            .toString();
    }
    
    /**
     * Parses one incoming P2P message. text and data hold the same message as characters and
     * bytes, and the same index is used in both, so they must line up one character per byte. The
     * binary header starts two positions after the fourth carriage return in text, and its 48
     * bytes are read from data as twelve little-endian slots. Slot 7 then selects the branch: 32
     * for a data chunk, 2 for an acknowledgement, 0 for an invite or control message. Any
     * exception is logged and the message is dropped.
     */
    public final void handleP2pMessage(String text, byte[] data) {
        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
        // 48-byte binary header read as twelve 4-byte fields
        long[] slpFields = new long[12];
        int totalSize = 0;
        int dataSize = 0;
        int alignment = 0;
        
        try {
            // When fewer than four carriage returns occur, every slot stays zero, so slot 7 is
            // zero and the message falls into the flag-0 branch.
            int carriageReturnCount = 0;
            int dataStartPosition = 0;
            StringBuffer textBuffer = new StringBuffer();
            String slpContent = "";
            
            // MIME başlık ayrıştırma
            for (int i = 0; i < text.length(); i++) {
                char currentChar = text.charAt(i);
                if (currentChar == '\r') {
                    carriageReturnCount++;
                    if (carriageReturnCount == 4) {
                        String headerData = text.substring(i + 2, i + 50);
                        MsnRise.log("burda=======================================");
                        
                        int fieldIndex = 0;
                        // j steps by 4 from i+2 to i+46, giving exactly twelve reads; data must
                        // hold at least i+50 bytes or the write throws and the whole message is
                        // dropped.
                        for (int j = i + 2; j < i + 50; j += 4) {
                            tempStream.reset();
                            tempStream.write(data, j, 4);
                            slpFields[fieldIndex] = hexBytesToLong(tempStream.toByteArray());
                            fieldIndex++;
                        }
                        
                        // Slot 4 is the total size, slot 2 the chunk's offset and slot 6 the chunk
                        // length, the same slots sendData fills when sending. These locals keep
                        // the received values even after sendFile overwrites the array.
                        totalSize = (int) slpFields[4];
                        dataSize = (int) slpFields[2];
                        alignment = (int) slpFields[6];
                        
                        // A nonzero length means a body follows the 48-byte header; slpContent is
                        // that body without the last four characters, which are the footer.
                        if (alignment > 0) {
                            dataStartPosition = i + 50;
                            slpContent = text.substring(i + 50, text.length() - 4);
                        }
                    }
                }
            }
            
            // 0x20 flag işleme - Data mesajı
            if (slpFields[7] == 32) {
                MsnRise.log(new StringBuffer().append("").append(slpContent.getBytes().length).toString());
                MsnRise.log(new StringBuffer().append("Toplam Dosya Boyutu===").append(slpFields[4]).toString());
                MsnRise.log(new StringBuffer().append("Su ana kadar gonderilen===").append(slpFields[2]).toString());
                
                try {
                    // Copies the chunk bytes that follow the header, leaving out the 4-byte
                    // footer; a failure here is logged and the completion check still runs.
                    fileData.write(data, dataStartPosition, data.length - 4 - dataStartPosition);
                } catch (Exception e) {
                    MsnRise.log(new StringBuffer().append("").append(e).toString());
                }
                
                // The chunk is the last one when its offset plus its length reaches the total. For
                // example, with a total of 3000, a chunk at offset 2404 of length 596 completes
                // the transfer, while the chunk at offset 1202 does not.
                if (totalSize == (dataSize) + (alignment)) {
                    MsnRise.log(new StringBuffer()
                        .append("============resim ALINDI============|||||||===================")
                        .append(fileData.size()).toString());
                    
                    // The finished bytes are routed by the session id in slot 0: matching objectId
                    // stores a display picture and matching contextRequestId shows the image in
                    // chat; both run if both ids match.
                    if (objectId == slpFields[0]) {
                        msnRise.saveDisplayPicture(getAccountId(), fileData.toByteArray());
                    }
                    
                    if (contextRequestId == slpFields[0]) {
                        account.showMessage("", 1);
                        account.chatBuffer.startImageLoad();
                        account.chatBuffer.setImage(fileData.toByteArray());
                    }
                    
                    // Reset before acknowledging so the next transfer starts empty; the ack uses
                    // the current sequence and then advances it, and sendClose advances it once
                    // more.
                    fileData.reset();
                    sendAcknowledged(slpFields, sequence++);
                    sendClose();
                }
            }
            
            // 0x02 flag işleme - Acknowledgment mesajı
            if (slpFields[7] == 2) {
                MsnRise.log("flag 0x20 acknowledged Message");
                MsnRise.log(new StringBuffer().append("BaseIdentifierMY200OK").append(baseIdentifier).toString());
                MsnRise.log(new StringBuffer().append("header12[8]").append(slpFields[8]).toString());
                
                if (ok200Id == slpFields[9]) {
                    MsnRise.log("200ok acknowledged ; sendDataPrep");
                }
                
                if (dataPrepId == slpFields[9]) {
                    MsnRise.log(" DataPrep acknowledged , send DATA ");
                }
                
                if (dataAckId == slpFields[9]) {
                    MsnRise.log(" Data acknowledged mesaji geldi.");
                }
            }
            
            // 0x00 flag işleme - Normal mesajlar
            if (slpFields[7] == 0) {
                MsnRise.log("flag  0000000000000000000 Message");
                
                if (slpContent.indexOf("") != -1) {
                    sendAcknowledged(slpFields, sequence++);
                }
                
                if (slpContent.indexOf("") != -1) {
                    sendAcknowledged(slpFields, sequence++);
                }
                
                // INVITE mesajı
                if (slpContent.indexOf("") != -1) {
                    MsnRise.log("****************************** InviteSessionID");
                    
                    try {
                        // The SessionID value runs from after "SessionID: " (11 characters) to the
                        // next carriage return. A missing carriage return makes indexOf return -1
                        // and substring throw, and that triggers the fallback below.
                        int sessionIndex = slpContent.indexOf("SessionID: ");
                        if (sessionIndex != -1) {
                            String sessionValue = slpContent.substring(sessionIndex + 11, 
                                slpContent.indexOf("\r", sessionIndex));
                            sessionId = Integer.parseInt(sessionValue);
                            MsnRise.log(new StringBuffer().append("************GelenInviteSessionID").append(sessionId).toString());
                        }
                    } catch (Exception e) {
                        MsnRise.log(new StringBuffer().append("hata............GelenInviteSessionID").append(e).toString());
                        sessionId = 24234523;
                    }
                    
                    try {
                        // Same extraction for "Context: " (9 characters); on failure context
                        // becomes empty.
                        int contextIndex = slpContent.indexOf("Context: ");
                        if (contextIndex != -1) {
                            context = slpContent.substring(contextIndex + 9, 
                                slpContent.indexOf("\r", contextIndex));
                            MsnRise.log(new StringBuffer().append("************GelenInviteContext").append(context).toString());
                        }
                    } catch (Exception e) {
                        MsnRise.log(new StringBuffer().append("hata............GelenInviteContext").append(e).toString());
                        context = "";
                    }
                    
                    // Reply order matters: the ack uses the fresh random sequence unchanged,
                    // send200Ok lowers it by 3, then sendDataPrep and sendFile each add one, so
                    // the data chunks carry a sequence one below the ack's.
                    sequence = msnRise.nextRandomNumber();
                    sendAcknowledged(slpFields, sequence);
                    send200Ok();
                    sendDataPrep();
                    sendFile(slpFields);
                }
                
                // Data Preparation mesajı
                if (alignment == 4) {
                    MsnRise.log("Data Preparation Message Message");
                    sendAcknowledged(slpFields, sequence++);
                }
            }
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("").append(e).toString());
        }
    }
    
    /**
     * Sends the data-preparation message. Its header holds the parsed session id in slot 0, the
     * advanced sequence in slot 1, total size and length both 4, flags 0, and a fresh dataPrepId
     * in slot 8. Four zero bytes follow as the body, and the declared MSG length is 48 + preamble
     * + 4 + 4.
     */
    private void sendDataPrep() {
        MsnRise.log("sendDataPrep  bu fonksiyona geldik");
        
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        
        try {
            int headerLength = 48 + header.getBytes().length + 4 + 4;
            dataStream.write(new StringBuffer()
                .append("MSG ").append(msnRise.nextTransactionId()).append("")
                .append(headerLength).append("\r\n").toString().getBytes());
            dataStream.write(header.getBytes());
            
            sequence++;
            dataPrepId = msnRise.nextRandomNumber();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendDataPrep fonkisiyoun11 ").append(e).toString());
        }
        
        try {
            dataStream.write(toLittleEndianBytes(sessionId));
            dataStream.write(toLittleEndianBytes(sequence));
            dataStream.write(zeroBytes);
            dataStream.write(zeroBytes);
            // Byte 4 followed by three zero bytes is the little-endian value 4 for slot 4; the
            // same pattern below fills slot 6.
            dataStream.write(4);
            dataStream.write(zeroBytes, 0, 3);
            dataStream.write(zeroBytes);
            dataStream.write(4);
            dataStream.write(zeroBytes, 0, 3);
            dataStream.write(zeroBytes);
            dataStream.write(toLittleEndianBytes(dataPrepId));
            dataStream.write(zeroBytes);
            dataStream.write(zeroBytes);
            dataStream.write(zeroBytes);
            // After the twelve slots, these four zero bytes form the 4-byte body.
            dataStream.write(zeroBytes);
            dataStream.write("".getBytes());
            
            account.sender.sendBytes(dataStream.toByteArray());
            dataStream.close();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendDataPrep fonkisiyoun ").append(e).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Sends a 200 OK text reply that echoes the parsed session id, reuses callId and carries a new
     * GUID. The binary header holds zero in slot 0, the lowered sequence in slot 1, and the byte
     * length of the text in slots 4 and 6. It also holds flag 0 in slot 7 and a fresh ok200Id in
     * slot 8.
     */
    private void send200Ok() {
        MsnRise.log("send200Ok bu fonksiyona geldik");
        ok200Id = msnRise.nextRandomNumber();
        
        String messageBody = new StringBuffer()
            .append("\r\nSessionID: ").append(sessionId).append("\r\n")
            .append("").toString();
        
        String messageHeader = new StringBuffer()
            .append("").append(getAccountId()).append(">\r\n")
            .append("")
            .append(msnRise.userName).append(">\r\n")
            .append("")
            .append(msnRise.generateGuid()).append("\r\n")
            .append("")
            .append("Call-ID: ").append(callId).append("\r\n")
            .append("Max-Forwards: 0\r\n")
            .append("Content-Type: application/x-msnmsgr-sessionreqbody\r\n")
            .append("Content-Length: ").append(messageBody.length()).append("\r\n")
            .toString();
        
        int bodyLength = 0;
        ByteArrayOutputStream responseStream = new ByteArrayOutputStream();
        
        try {
            // bodyLength counts the bytes of header text plus body without padding, whereas
            // Content-Length above counts only the characters of messageBody.
            bodyLength = new StringBuffer()
                .append("").append(messageHeader).append(messageBody)
                .toString().getBytes().length;
            int totalHeaderLength = 48 + header.getBytes().length + bodyLength + 4;
            
            responseStream.write(new StringBuffer()
                .append("MSG ").append(msnRise.nextTransactionId()).append("")
                .append(totalHeaderLength).append("\r\n").toString().getBytes());
            responseStream.write(header.getBytes());
            
            // Steps sequence back by 3 before it is written; baseIdentifier keeps this lowered
            // value.
            sequence = sequence - 3;
            baseIdentifier = sequence;
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendOKAcknowledged fonkisiyoun11 ").append(e).toString());
        }
        
        try {
            responseStream.write(zeroBytes);
            responseStream.write(toLittleEndianBytes(sequence));
            responseStream.write(zeroBytes);
            responseStream.write(zeroBytes);
            responseStream.write(toLittleEndianBytes(bodyLength));
            responseStream.write(zeroBytes);
            responseStream.write(toLittleEndianBytes(bodyLength));
            responseStream.write(zeroBytes);
            responseStream.write(toLittleEndianBytes(ok200Id));
            responseStream.write(zeroBytes);
            responseStream.write(zeroBytes);
            responseStream.write(zeroBytes);
            // Padding follows the text as the footer, which the +4 in totalHeaderLength accounts
            // for.
            responseStream.write(new StringBuffer()
                .append("").append(messageHeader).append(messageBody)
                .append(padding).toString().getBytes());
            
            account.sender.sendBytes(responseStream.toByteArray());
            responseStream.close();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("send200OK fonkisiyoun ").append(e).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Sends a sessionclosebody message with the stored callId, a new GUID and a fixed
     * Content-Length of 3. The binary header carries the sequence after advancing it by one, the
     * text's byte length in slots 4 and 6, flag 128 in slot 7 and a fresh closeId in slot 8.
     */
    private void sendClose() {
        MsnRise.log("sendDataAcknowledged bu fonksiyona geldik");
        closeId = msnRise.nextRandomNumber();
        
        String messageBody = new StringBuffer()
            .append("")
            .append(getAccountId()).append(">\r\n")
            .append("")
            .append(msnRise.userName).append(">\r\n")
            .append("")
            .append(msnRise.generateGuid()).append("\r\n")
            .append("")
            .append("Call-ID: ").append(callId).append("\r\n")
            .append("Max-Forwards: 0\r\n")
            .append("Content-Type: application/x-msnmsgr-sessionclosebody\r\n")
            .append("Content-Length: 3\r\n\r\n")
            .append("\r\n")
            .append("").toString();
        
        int bodyLength = 0;
        ByteArrayOutputStream closeStream = new ByteArrayOutputStream();
        
        try {
            // bodyLength is measured on exactly the string later written before padding, so slots
            // 4 and 6 match the bytes sent.
            bodyLength = new StringBuffer()
                .append("").append(getAccountId())
                .append("").append(messageBody)
                .toString().getBytes().length;
            int totalHeaderLength = 48 + header.getBytes().length + bodyLength + 4;
            
            closeStream.write(new StringBuffer()
                .append("MSG ").append(msnRise.nextTransactionId()).append("")
                .append(totalHeaderLength).append("\r\n").toString().getBytes());
            closeStream.write(header.getBytes());
            
            sequence++;
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendOKAcknowledged fonkisiyoun11 ").append(e).toString());
        }
        
        try {
            closeStream.write(zeroBytes);
            closeStream.write(toLittleEndianBytes(sequence));
            closeStream.write(zeroBytes);
            closeStream.write(zeroBytes);
            closeStream.write(toLittleEndianBytes(bodyLength));
            closeStream.write(zeroBytes);
            closeStream.write(toLittleEndianBytes(bodyLength));
            // Flag 128 as a single byte plus three zero bytes fills slot 7.
            closeStream.write(128);
            closeStream.write(zeroBytes, 0, 3);
            closeStream.write(toLittleEndianBytes(closeId));
            closeStream.write(zeroBytes);
            closeStream.write(zeroBytes);
            closeStream.write(zeroBytes);
            closeStream.write(new StringBuffer()
                .append("").append(getAccountId())
                .append("").append(messageBody)
                .append(padding).toString().getBytes());
            
            account.sender.sendBytes(closeStream.toByteArray());
            closeStream.close();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendOKAcknowledged fonkisiyoun ").append(e).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Sends the account's pending bytes as flag-32 data messages. It advances sequence once for
     * the whole transfer and writes it, the total and the offset into the caller's slot array,
     * overwriting the received header values. Up to 1202 bytes go in one message; longer data is
     * cut into 1202-byte chunks plus a remainder. For example, 3000 bytes gives chunks of 1202 at
     * offsets 0 and 1202 and a last one of 596 at 2404.
     */
    private void sendFile(long[] slpFields) {
        byte[] fileDataBytes = account.getPendingBytes();
        int totalLength = fileDataBytes.length;
        
        sequence++;
        // This dataAckId is replaced again by every sendData call.
        dataAckId = msnRise.nextRandomNumber();
        
        ByteArrayOutputStream slpStream = new ByteArrayOutputStream();
        
        slpFields[1] = sequence;
        slpFields[4] = totalLength;
        slpFields[2] = 0;
        slpFields[6] = totalLength;
        
        // Exactly 1202 bytes still fits one message; 1203 bytes split into one full chunk and a
        // 1-byte remainder.
        if (totalLength < 1203) {
            sendData(slpFields, fileDataBytes);
        } else {
            int chunks = totalLength / 1202;
            int remainder = totalLength % 1202;
            int offset = 0;
            
            for (int i = 0; i < chunks; i++) {
                slpStream.write(fileDataBytes, offset, 1202);
                slpFields[2] = offset;
                slpFields[6] = 1202;
                sendData(slpFields, slpStream.toByteArray());
                // Reset after each send so the stream holds only the next chunk; toByteArray
                // returned a copy, so the chunk already passed on is unaffected.
                slpStream.reset();
                offset += 1202;
                MsnRise.log(new StringBuffer().append("Control=").append(i).toString());
            }
            
            if (remainder > 0) {
                MsnRise.log("Control=kalan");
                slpFields[2] = offset;
                slpFields[6] = remainder;
                slpStream.write(fileDataBytes, offset, remainder);
                sendData(slpFields, slpStream.toByteArray());
                MsnRise.log("Control=kalan2");
            }
        }
        
        try {
            slpStream.close();
        } catch (Exception e) {
        }
    }
    
    /**
     * Writes one data message: session id, sequence, offset in slot 2, total size in slot 4, chunk
     * length in slot 6, flag 32 in slot 7 and a fresh dataAckId in slot 8, then the chunk bytes.
     * It reads slots 1, 2, 4 and 6 from the array, so callers must set them first. The declared
     * MSG length counts the chunk plus 4 more bytes.
     */
    private void sendData(long[] slpFields, byte[] dataChunk) {
        MsnRise.log("sendData  bu fonksiyona geldik");
        
        // This local and the parameter-derived values shadow the fields of the same names; the
        // field sequence is not changed here.
        long sequence = slpFields[1];
        long dataOffset = slpFields[2];
        long totalSize = slpFields[4];
        long chunkSize = slpFields[6];
        
        ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
        
        try {
            int messageLength = 48 + header.getBytes().length + dataChunk.length + 4;
            dataStream.write(new StringBuffer()
                .append("MSG ").append(msnRise.nextTransactionId()).append("")
                .append(messageLength).append("\r\n").toString().getBytes());
            dataStream.write(header.getBytes());
            
            dataAckId = msnRise.nextRandomNumber();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendOKAcknowledged fonkisiyoun11 ").append(e).toString());
        }
        
        try {
            dataStream.write(toLittleEndianBytes(sessionId));
            dataStream.write(toLittleEndianBytes(sequence));
            dataStream.write(toLittleEndianBytes(dataOffset));
            dataStream.write(zeroBytes);
            dataStream.write(toLittleEndianBytes(totalSize));
            dataStream.write(zeroBytes);
            dataStream.write(toLittleEndianBytes(chunkSize));
            dataStream.write(32);
            dataStream.write(zeroBytes, 0, 3);
            dataStream.write(toLittleEndianBytes(dataAckId));
            dataStream.write(zeroBytes);
            dataStream.write(zeroBytes);
            dataStream.write(zeroBytes);
            dataStream.write(dataChunk);
            dataStream.write("".getBytes());
            
            account.sender.sendBytes(dataStream.toByteArray());
            dataStream.close();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendOKAcknowledged fonkisiyoun ").append(e).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Acknowledges a received message by echoing its header. The received slot 0 goes to slot 0
     * and the given sequence to slot 1. The received total goes to slots 4 and 10, and received
     * slot 5 to slots 5 and 11. Flag 2 fills slot 7, the received identifier from slot 1 goes to
     * slot 8, and received slot 8 goes to slot 9. Four zero bytes end it, matching the declared 48
     * + preamble + 4 length.
     */
    private void sendAcknowledged(long[] slpFields, long sequence) {
        MsnRise.log("sendAcknowledged bu fonksiyona geldik");
        
        long sessionId = slpFields[0];
        long sequenceNum = slpFields[1];
        long totalSize = slpFields[4];
        long dataSize = slpFields[5];
        long ackId = slpFields[8];
        
        ByteArrayOutputStream ackStream = new ByteArrayOutputStream();
        
        try {
            int messageLength = 48 + header.getBytes().length + 4;
            ackStream.write(new StringBuffer()
                .append("MSG ").append(msnRise.nextTransactionId()).append("")
                .append(messageLength).append("\r\n").toString().getBytes());
            ackStream.write(header.getBytes());
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendAcknowledged fonkisiyoun11 ").append(e).toString());
        }
        
        try {
            ackStream.write(toLittleEndianBytes(sessionId));
            ackStream.write(toLittleEndianBytes(sequence));
            ackStream.write(zeroBytes);
            ackStream.write(zeroBytes);
            ackStream.write(toLittleEndianBytes(totalSize));
            ackStream.write(toLittleEndianBytes(dataSize));
            ackStream.write(zeroBytes);
            ackStream.write(2);
            ackStream.write(zeroBytes, 0, 3);
            ackStream.write(toLittleEndianBytes(sequenceNum));
            ackStream.write(toLittleEndianBytes(ackId));
            ackStream.write(toLittleEndianBytes(totalSize));
            ackStream.write(toLittleEndianBytes(dataSize));
            ackStream.write(zeroBytes);
            
            account.sender.sendBytes(ackStream.toByteArray());
            ackStream.close();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("sendAcknowledged fonkisiyoun ").append(e).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Reads four bytes as an unsigned little-endian number by taking them last to first as two hex
     * digits each and parsing base 16. For example, {0x34, 0x12, 0x00, 0x00} gives "00001234",
     * which is 4660, and four 0xff bytes give 4294967295, which the caller's int casts turn into
     * -1. On a parse error it logs and returns 0.
     */
    private long hexBytesToLong(byte[] byteArray) {
        try {
            StringBuffer hexBuffer = new StringBuffer();
            String hexString = null;
            
            for (int i = byteArray.length - 1; i > -1; i--) {
                int bytee = byteArray[i];
                // Maps a negative Java byte to 0..255, e.g. -1 to 255, so toHexString yields at
                // most two digits instead of a sign-extended eight.
                if (bytee < 0) {
                    bytee = 256 + bytee;
                }
                
                hexString = Integer.toHexString(bytee);
                // Pads single digits so each byte contributes exactly two characters; without it a
                // byte 0x05 would add only "5" and shift the digits that follow.
                if (hexString.length() == 1) {
                    hexString = new StringBuffer().append("0").append(hexString).toString();
                }
                hexBuffer.append(hexString);
            }
            
            return Long.parseLong(hexBuffer.toString(), 16);
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append(" HexBytetoInteger hatasi=").append(e).toString());
            return 0;
        }
    }
    
    /**
     * Reverses the byte order of an eight-digit hex string by swapping two-character pairs, so
     * "000004d2" becomes "d2040000". This turns the big-endian text from toPaddedHex into the
     * little-endian layout writeHexFields writes. All callers pass toPaddedHex output, which has
     * eight digits. On an exception it logs and returns "hata".
     */
    private String reverseHexBytes(String hexString) {
        MsnRise.log(new StringBuffer().append("hintli").append(hexString).toString());
        
        try {
            if (hexString.length() == 8) {
                return new StringBuffer()
                    .append("")
                    .append(hexString.charAt(6)).append(hexString.charAt(7))
                    .append(hexString.charAt(4)).append(hexString.charAt(5))
                    .append(hexString.charAt(2)).append(hexString.charAt(3))
                    .append(hexString.charAt(0)).append(hexString.charAt(1))
                    .toString();
            } else {
                return new StringBuffer()
                    .append("")
                    .append(hexString.charAt(6)).append(hexString.charAt(4))
                    .append(hexString.charAt(5)).append(hexString.charAt(2))
                    .append(hexString.charAt(3)).append(hexString.charAt(0))
                    .append(hexString.charAt(1)).toString();
            }
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append(" Littlehintli hatasi=").append(e).toString());
            return "hata";
        }
    }
    
    /**
     * Left-pads the hex form of the low 32 bits to eight digits, so 255 becomes "ff" and then
     * "000000ff"; negative values already give eight digits and pass through the default case.
     */
    private static String toPaddedHex(long value) {
        String hexString = Integer.toHexString((int) value);
        
        switch (hexString.length()) {
            case 7:
                return new StringBuffer().append("0").append(hexString).toString();
            case 6:
                return new StringBuffer().append("00").append(hexString).toString();
            case 5:
                return new StringBuffer().append("000").append(hexString).toString();
            case 4:
                return new StringBuffer().append("0000").append(hexString).toString();
            case 3:
                return new StringBuffer().append("00000").append(hexString).toString();
            case 2:
                return new StringBuffer().append("000000").append(hexString).toString();
            case 1:
                return new StringBuffer().append("0000000").append(hexString).toString();
            case 0:
                return new StringBuffer().append("00000000").append(hexString).toString();
            default:
                return hexString;
        }
    }
    
    /**
     * Splits the low 32 bits into four little-endian bytes by reading the hex string two digits at
     * a time from its end, so 0x1234 gives "1234" and then {0x34, 0x12, 0, 0}. With an odd digit
     * count the lone leading digit becomes the top byte, so "abc" gives {0xbc, 0x0a, 0, 0}. Bits
     * above 32 are dropped by the int cast, and unused high bytes stay zero.
     */
    private static byte[] toLittleEndianBytes(long value) {
        byte[] result = {0, 0, 0, 0};
        String hexString = Integer.toHexString((int) value);
        
        switch (hexString.length()) {
            case 1:
                result[0] = (byte) hexDigitValue(hexString.charAt(0));
                break;
            case 2:
                result[0] = (byte) ((hexDigitValue(hexString.charAt(0)) << 4) | hexDigitValue(hexString.charAt(1)));
                break;
            case 3:
                result[0] = (byte) ((hexDigitValue(hexString.charAt(1)) << 4) | hexDigitValue(hexString.charAt(2)));
                result[1] = (byte) hexDigitValue(hexString.charAt(0));
                break;
            case 4:
                result[0] = (byte) ((hexDigitValue(hexString.charAt(2)) << 4) | hexDigitValue(hexString.charAt(3)));
                result[1] = (byte) ((hexDigitValue(hexString.charAt(0)) << 4) | hexDigitValue(hexString.charAt(1)));
                break;
            case 5:
                result[0] = (byte) ((hexDigitValue(hexString.charAt(3)) << 4) | hexDigitValue(hexString.charAt(4)));
                result[1] = (byte) ((hexDigitValue(hexString.charAt(1)) << 4) | hexDigitValue(hexString.charAt(2)));
                result[2] = (byte) hexDigitValue(hexString.charAt(0));
                break;
            case 6:
                result[0] = (byte) ((hexDigitValue(hexString.charAt(4)) << 4) | hexDigitValue(hexString.charAt(5)));
                result[1] = (byte) ((hexDigitValue(hexString.charAt(2)) << 4) | hexDigitValue(hexString.charAt(3)));
                result[2] = (byte) ((hexDigitValue(hexString.charAt(0)) << 4) | hexDigitValue(hexString.charAt(1)));
                break;
            case 7:
                result[0] = (byte) ((hexDigitValue(hexString.charAt(5)) << 4) | hexDigitValue(hexString.charAt(6)));
                result[1] = (byte) ((hexDigitValue(hexString.charAt(3)) << 4) | hexDigitValue(hexString.charAt(4)));
                result[2] = (byte) ((hexDigitValue(hexString.charAt(1)) << 4) | hexDigitValue(hexString.charAt(2)));
                result[3] = (byte) hexDigitValue(hexString.charAt(0));
                break;
            case 8:
                result[0] = (byte) ((hexDigitValue(hexString.charAt(6)) << 4) | hexDigitValue(hexString.charAt(7)));
                result[1] = (byte) ((hexDigitValue(hexString.charAt(4)) << 4) | hexDigitValue(hexString.charAt(5)));
                result[2] = (byte) ((hexDigitValue(hexString.charAt(2)) << 4) | hexDigitValue(hexString.charAt(3)));
                result[3] = (byte) ((hexDigitValue(hexString.charAt(0)) << 4) | hexDigitValue(hexString.charAt(1)));
                break;
        }
        
        return result;
    }
    
    /**
     * Requests the contact's own object: it fetches the object from msnRise, URL-decodes it and
     * sends it as the invite context, and a failure there leaves the context empty but still sends
     * the invite. The fresh contextSequence goes into objectId, so the completed transfer is saved
     * as a display picture.
     */
    public final void requestContactObject() {
        String msnObject = "";
        try {
            String encodedMsnObject = msnRise.getContactMsnObject(getAccountId());
            msnObject = msnRise.decodeUrl(encodedMsnObject);
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("HATA MSNObjecttoBase64 ").append(e).toString());
        }
        contextSequence = msnRise.nextRandomNumber();
        objectId = contextSequence;
        sendInvite(msnObject);
    }
    
    /**
     * Requests an object for a caller-given context; the fresh contextSequence goes into
     * contextRequestId, so the completed transfer is shown in the chat.
     */
    public final void requestObject(String context) {
        contextSequence = msnRise.nextRandomNumber();
        contextRequestId = contextSequence;
        sendInvite(context);
    }
    
    /**
     * Sends an invite carrying contextSequence and the encoded context, with a new callId that the
     * later 200 OK and close reuse. The header slots are built as hex strings: slot 1 a new random
     * sequence, slots 4 and 6 the byte length of the text part, slot 8 a random id, and zeros
     * elsewhere. reverseHexBytes makes each slot little-endian and writeHexFields turns them into
     * 48 bytes.
     */
    private void sendInvite(String context) {
        ByteArrayOutputStream inviteStream = new ByteArrayOutputStream();
        String contextBase64 = "";
        
        try {
            // If this call throws, the Context line is sent with an empty value.
            contextBase64 = com.twmacinta.util.a.b(context.getBytes());
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("HATA MSNObjecttoBase64 ").append(e).toString());
        }
        
        callId = msnRise.generateGuid();
        
        String messageBody = new StringBuffer()
            .append("")
            .append(contextSequence).append("\r\n")
            .append("")
            .append("Context: ").append(contextBase64).append("\r\n\r\n")
            .append("").toString();
        
        String messageHeader = new StringBuffer()
            .append("")
            .append(getAccountId()).append(">\r\n")
            .append("")
            .append(msnRise.userName).append(">\r\n")
            .append("")
            .append(msnRise.generateGuid()).append("\r\n")
            .append("")
            .append("Call-ID: ").append(callId).append("\r\n")
            .append("Max-Forwards: 0\r\n")
            .append("Content-Type: application/x-msnmsgr-sessionreqbody\r\n")
            .append("Content-Length: ").append(messageBody.length()).append("\r\n\r\n")
            .toString();
        
        try {
            // bodyLength counts the bytes of exactly the text later written before padding, so
            // slots 4 and 6 match what follows the header, excluding the footer.
            int bodyLength = new StringBuffer()
                .append("").append(getAccountId())
                .append("").append(messageHeader)
                .append(messageBody).toString().getBytes().length;
            int totalHeaderLength = 48 + header.getBytes().length + bodyLength + 4;
            
            inviteStream.write(new StringBuffer()
                .append("MSG ").append(msnRise.nextTransactionId()).append("")
                .append(totalHeaderLength).append("\r\n").toString().getBytes());
            inviteStream.write(header.getBytes());
            
            int totalSize = bodyLength;
            int dataSize = messageHeader.length() + messageBody.length() + 12;
            
            String totalSizeHex = toPaddedHex(totalSize);
            String dataSizeHex = toPaddedHex(dataSize);
            
            // Each invite reseeds sequence, replacing any count left from earlier messages.
            sequence = msnRise.nextRandomNumber();
            
            chunkHeader = "00000000";
            identifier = reverseHexBytes(toPaddedHex(sequence));
            reserved1 = "00000000";
            reserved2 = "00000000";
            this.totalSize = reverseHexBytes(totalSizeHex);
            reserved3 = "00000000";
            this.dataSize = reverseHexBytes(totalSizeHex);
            reserved4 = "00000000";
            ackId = reverseHexBytes(toPaddedHex(msnRise.nextRandomNumber()));
            reserved5 = "00000000";
            reserved6 = "00000000";
            reserved7 = "00000000";
            
            MsnRise.log(new StringBuffer().append("rakamhintli=").append(dataSizeHex).toString());
            MsnRise.log(new StringBuffer().append("Identifier=").append(identifier).toString());
            MsnRise.log(new StringBuffer().append("").append(ackId).toString());
            
            String[] slpFields = {chunkHeader, identifier, reserved1, reserved2, 
                this.totalSize, reserved3, this.dataSize, 
                reserved4, ackId, reserved5, reserved6, reserved7};
            
            writeHexFields(slpFields, inviteStream);
            
            inviteStream.write(new StringBuffer()
                .append("").append(getAccountId())
                .append("").append(messageHeader)
                .append(messageBody).append(padding).toString().getBytes());
            
            account.sender.sendBytes(inviteStream.toByteArray());
            inviteStream.close();
        } catch (Exception e) {
            MsnRise.log(new StringBuffer().append("hata var file transer denemesi").append(e).toString());
            e.printStackTrace();
        }
    }
    
    /**
     * Turns twelve eight-digit hex strings into 48 bytes, two digits per byte in string order. A
     * shorter string or a non-hex character throws, and sendInvite catches this, logs it and sends
     * no invite.
     */
    private static void writeHexFields(String[] hexFields, ByteArrayOutputStream stream) {
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 8; j += 2) {
                String byteStr = hexFields[i].substring(j, j + 2);
                stream.write(Integer.parseInt(byteStr, 16));
            }
        }
    }
    
    /**
     * Reads the contact id from the account on every call instead of caching it.
     */
    private String getAccountId() {
        return account.getContactId();
    }
    
    /**
     * Value of one hex digit in either letter case; any other character yields 0.
     */
    private static int hexDigitValue(char c) {
        if ('0' <= c && c <= '9') {
            return c - '0';
        }
        if ('a' <= c && c <= 'f') {
            return 10 + (c - 'a');
        }
        if ('A' <= c && c <= 'F') {
            return 10 + (c - 'A');
        } else {
            return 0;
        }
    }
}
