/*
 * Rewrites one method's bytecode: callers queue byte sequences to insert before or after, or to
 * replace, the instruction at an original pc. generate then runs an offset pass and a
 * code-generation pass over the original code and stores the new bytes in the Code attribute. Next
 * it applies the old-to-new pc map in new_pcs to the exception table and to the line-number and
 * local-variable tables. The static helpers copy switch instructions with new alignment padding
 * and recompute each branch offset through the same map, because inserted bytes shift targets.
 */
package com.bralevo.enhancer.jvmlib;

public class CodeModifier

  implements Opcodes {

  protected AttCode     att_code;
  protected byte[]      code;
  /**
   * Each of the three arrays is indexed by original pc and sized to the original code length, so a
   * pc past the end throws ArrayIndexOutOfBoundsException.
   */
  byte[][]              insertions_after;
  byte[][]              insertions_before;
  /**
   * Maps an original pc to its position in the new code. It is also indexed at exclusive ends such
   * as end_pc and start_pc + length.
   */
  int[]                 new_pcs;
  byte[][]              replacements;

  public CodeModifier( AttCode att_code ) {
    super();
    this.att_code = att_code;
    code = att_code.code;
    int code_length = code.length;
    replacements = new byte[code_length][];
    insertions_before = new byte[code_length][];
    insertions_after = new byte[code_length][];
  }
  public void insertAfter( int pc, byte[] insertion ) {
    // Repeated insertions at the same pc are appended in call order, so inserting A and then B
    // yields A followed by B.
    insertions_after[pc] = concat( insertions_after[pc], insertion );
  }
  public void insertBefore( int pc, byte[] insertion ) {
    insertions_before[pc] = concat( insertions_before[pc], insertion );
  }
  public void replace( int pc, byte[] replacement ) {
    // A second replacement at the same pc throws; insertions, by contrast, accumulate.
    if( replacements[pc] != null ) throw new RuntimeException();
    replacements[pc] = replacement;
  }
  public void generate() {
    // Order matters: offsets are computed before the generator runs, and the tables below are
    // remapped only after both passes.
    OffsetComputer offset_computer = new OffsetComputer( this );
    offset_computer.parseAll();
    NewCodeGenerator generator = new NewCodeGenerator( this );
    generator.parseAll();
    // The attribute's code array is swapped for the generated bytes, while the code field here
    // still refers to the original array.
    att_code.code = generator.new_jvm_code.toByteArray();
    exceptionTableFixup( att_code.exceptions, new_pcs );
    AttributeVector attributes = att_code.attributes;
    int attributes_count = attributes.size();
    for( int i = 0; i < attributes_count; i++ ) {
      Attribute attribute = attributes.attributeAt( i );
      // Only line-number and local-variable tables are remapped; any other attribute nested in the
      // Code attribute keeps its old pcs.
      if( attribute instanceof AttLineNumberTable ) {
	AttLineNumberTable att = (AttLineNumberTable)attribute;
	lineNumberTableFixup( att.line_number_table, new_pcs );
      }
      else if( attribute instanceof AttLocalVariableTable ) {
	AttLocalVariableTable att = (AttLocalVariableTable)attribute;
	localVariableTableFixup( att.local_variable_table, new_pcs );
      }
    }
  }
  // Concatenate two byte arrays:
  static byte[] concat( byte[] array1, byte[] array2 ) {
    // If either side is null, the other array is returned as is, without copying; if both are
    // null, the result is null.
    if( array1 == null ) return array2;
    if( array2 == null ) return array1;
    int length1 = array1.length;
    int length2 = array2.length;
    byte[] new_array = new byte[length1 + length2];
    System.arraycopy( array1, 0, new_array, 0,       length1 );
    System.arraycopy( array2, 0, new_array, length1, length2 );
    return new_array;
  }
  // Fix exception table after bytecode manipulation:
  static void exceptionTableFixup( ExceptionTable exceptions, int[] new_pcs ) {
    int exceptions_count = exceptions.size();
    for( int i = 0; i < exceptions_count; i++ ) {
      Exception exception = exceptions.exceptionAt( i );
      // end_pc is exclusive and may equal the old code length, so that index is looked up in
      // new_pcs as well.
      exception.start_pc = new_pcs[exception.start_pc];
      exception.end_pc = new_pcs[exception.end_pc];
      exception.handler_pc = new_pcs[exception.handler_pc];
    }
  }
  // Fix line number table after bytecode manipulation:
  static void lineNumberTableFixup( LineNumberTable line_numbers, int[] new_pcs )
  {
    int length = line_numbers.size();
    for( int i = 0; i < length; i++ ) {
      LineNumber line_number = line_numbers.lineNumberAt( i );
      line_number.start_pc = new_pcs[line_number.start_pc];
    }
  }

  // Fix local variable table after bytecode manipulation:
  static void localVariableTableFixup(

   LocalVariableTable locals,

   int[] new_pcs

  ) {

    int local_count = locals.size();
    for( int i = 0; i < local_count; i++ ) {
      LocalVariable local = locals.localVariableAt( i );
      int old_start_pc = local.start_pc;
      int old_length = local.length;
      int new_start_pc = new_pcs[old_start_pc];
      // The length is remapped through the end position: start 4 and length 6, with new_pcs[4]=7
      // and new_pcs[10]=15, give start 7 and length 8.
      int new_length = new_pcs[old_start_pc + old_length] - new_start_pc;
      local.start_pc = new_start_pc;
      local.length = new_length;
    }

  }
  static int newOffset( int pc, int offset, int[] new_pcs ) {
    // Offsets are relative to the branch instruction itself: pc 10 with offset +6 targets 16, and
    // if new_pcs[10]=12 and new_pcs[16]=21, the new offset is 9.
    return new_pcs[pc+offset] - new_pcs[pc];
  }
  // Process the index of a branch opcode:
  static void shortBranchFixup( int pc, byte[] code, int branch_pc, int[] new_pcs ) {
    short offset = Util.bytesToShort( code, branch_pc );
    // The result is cast to short, which keeps only the low 16 bits, so the new distance must lie
    // within -32768..32767.
    offset = (short) newOffset( pc, offset, new_pcs );
    Util.shortToBytes( code, branch_pc, offset );
  }
  // Process a 4-byte branch offset:
  static void intBranchFixup( int pc, byte[] code, int branch_pc, int[] new_pcs ) {
    int offset = Util.bytesToInt( code, branch_pc );
    offset = newOffset( pc, offset, new_pcs );
    Util.intToBytes( code, branch_pc, offset );
  }
  // Fix the default and pairs offsets of a lookupswitch opcode:
  static byte[] lookupswitchFixup( byte[] code, int pc, int[] new_pcs ) {

    // Copy the switch:

    int new_pc = new_pcs[pc];

    // Switch operands start on a 4-byte boundary counted from the method start, so the padding
    // depends on the pc: pc 5 gives (4 - 6 % 4) % 4 = 2 bytes, which puts the operands at 8.
    // new_padding is recomputed for the new pc.
    int padding = (4 - (pc+1) % 4) % 4;

    int new_padding = (4 - (new_pc+1) % 4) % 4;

    int num_pairs = Util.bytesToInt( code, pc + padding + 5 );

    byte[] zeros = new byte[3];

    JvmCode new_jvm_code = new JvmCode();

    new_jvm_code.write( LOOKUPSWITCH );

    new_jvm_code.write( zeros, 0, new_padding );

    // Copies the default, npairs and every 8-byte match/offset pair, which is 8 + 8*npairs bytes.
    new_jvm_code.write( code, pc + padding + 1, num_pairs*8 + 8 );

    byte[] new_code = new_jvm_code.toByteArray();

    // Fix the new copy because it doesn't know any jump offsets yet:

    // Point to the offset of the first pair:
    int branch_pc = 1 + new_padding + 12;

    // The default offset sits right after the padding. The first pair's offset lies past the
    // opcode, default, npairs and first match key, and each further one is 8 bytes on. The copied
    // offsets are still relative to the old position, so they are recomputed against pc, not
    // new_pc.
    intBranchFixup( pc, new_code, new_padding + 1, new_pcs );

    // Fix each branch:

    for( int i = 0; i < num_pairs; i++ ) {

      intBranchFixup( pc, new_code, branch_pc, new_pcs );

      branch_pc += 8;

    }

    return new_code;

  }
  // Fix the default and branches of a tableswitch opcode:
  static byte[] tableswitchFixup( byte[] code, int pc, int[] new_pcs ) {

    // Copy the switch:

    int new_pc = new_pcs[pc];

    int padding = (4 - (pc+1) % 4) % 4;

    int new_padding = (4 - (new_pc+1) % 4) % 4;

    int low = Util.bytesToInt( code, pc + padding + 5 );

    int high = Util.bytesToInt( code, pc + padding + 9 );

    // Example: low 1 and high 3 give 3 branch offsets.
    int num_branches = high - low + 1;

    byte[] zeros = new byte[3];

    JvmCode new_jvm_code = new JvmCode();

    new_jvm_code.write( TABLESWITCH );

    new_jvm_code.write( zeros, 0, new_padding );

    // Copies the default, low and high (12 bytes) plus one 4-byte offset per branch.
    new_jvm_code.write( code, pc + padding + 1, (3 * 4) + 4 * num_branches );

    byte[] new_code = new_jvm_code.toByteArray();

    // Fix the new copy because it doesn't know any jump offsets yet:

    // Point to the first branch offset:
    int branch_pc = 1 + new_padding + 12;

    intBranchFixup( pc, new_code, new_padding + 1, new_pcs );

    // Fix each branch:

    for( int i = 0; i < num_branches; i++ ) {

      intBranchFixup( pc, new_code, branch_pc, new_pcs );

      branch_pc += 4;

    }

    return new_code;

  }
  
  
}
