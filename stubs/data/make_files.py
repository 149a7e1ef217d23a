# Stand-in data for the servers the app talks to: writes the two binary files of stubs/data/files
# that no common tool here makes: beichuang.rar (a RAR 4 archive holding beichuang.txt, stored
# uncompressed) and sample.mp3 (300 silent MPEG-1 Layer III frames, over the 100 KB that
# download-play waits for before it plays). Run from stubs/data/files.
import struct
import zlib


def block(htype, flags, body):
    # HEAD_CRC is the low 16 bits of the CRC32 of the header from HEAD_TYPE on
    rest = struct.pack("<BHH", htype, flags, 7 + len(body)) + body
    return struct.pack("<H", zlib.crc32(rest) & 0xFFFF) + rest


def rar(src, dst):
    data = open(src, "rb").read()
    name = src.encode()
    dostime = ((2013 - 1980) << 25) | (1 << 21) | (1 << 16) | (12 << 11)
    out = b"Rar!\x1a\x07\x00"
    out += block(0x73, 0, b"\x00" * 6)
    body = struct.pack("<IIBIIBBHI", len(data), len(data), 0, zlib.crc32(data) & 0xFFFFFFFF,
                       dostime, 20, 0x30, len(name), 0x20) + name
    out += block(0x74, 0x8000, body) + data
    out += block(0x7B, 0x4000, b"")
    open(dst, "wb").write(out)


def mp3(dst):
    # 128 kbit/s, 44.1 kHz, mono: 417-byte frames whose side information is all zero (silence)
    frame = b"\xff\xfb\x90\xc4" + b"\x00" * 413
    open(dst, "wb").write(frame * 300)


if __name__ == "__main__":
    rar("beichuang.txt", "beichuang.rar")
    mp3("sample.mp3")
