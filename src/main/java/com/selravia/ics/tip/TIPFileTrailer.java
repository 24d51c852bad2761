package com.selravia.ics.tip;

/**
 * Title: Generate File Trailer
 * 
 * Description: Message class used to generate a file trailer.
 */
public class TIPFileTrailer implements TIP {
    /**
     * Construct a file trailer.
     * 
     * @param senderId
     * @param receiverId
     * @param snrf
     * @param dataBlocks
     * @param length
     */
    public TIPFileTrailer(String senderId, String receiverId, String snrf, int dataBlocks, int length) {
        // Padding here and cutting in toMessage give fixed widths of 35, 35 and 14. A null id
        // becomes the text null followed by spaces.
        this.senderId = senderId + "                                   ";
        this.receiverId = receiverId + "                                   ";
        this.snrf = snrf + "              ";
        this.dataBlocks = dataBlocks;
        this.length = length;
    }

    /**
     * Generate file trailer.
     * 
     * @see com.selravia.ics.tip.TIP#toMessage()
     */
    public String toMessage() {
        // Convert block count and length to zero padded character strings.
        String sDataBlocks = "00000000" + dataBlocks;
        // Zeros go in front, then the last 8 or 12 characters are kept. Example: 42 blocks give
        // 00000042, and a length of 1234 gives 000000001234. A wider value keeps only its last
        // digits.
        String sLength = "000000000000" + length;

        //
        // Create the formatted command line.
        String tipMessage = "T1" //
                            + this.senderId.substring(0, 35) //
                            + this.receiverId.substring(0, 35) //
                            + this.snrf.substring(0, 14) //
                            + sDataBlocks.substring(sDataBlocks.length() - 8) //
                            + "                  " //
                            + sLength.substring(sLength.length() - 12) //
                            + "            ";
        // The trailer is always 136 characters: T1, 35, 35, 14, 8, 18 spaces, 12, then 12 spaces.
        return tipMessage;
    }

    String senderId;
    String receiverId;
    String snrf;
    int    dataBlocks;
    int    length;
}
