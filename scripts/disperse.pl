#!/usr/bin/perl
# The Disperse pipeline: from gene names to designed fragments and a subset of them.
# Stages: 1 targets, 2 variations, 3 substitutions, 4 design, 5 selection. Each writes
# <input>.target, .variation, .snp_target, .fragment and .report, .selection. Core Perl only.
use strict;
use warnings;
use File::Basename;
use FindBin;
use Getopt::Long;
use List::Util qw(min max);

$| = 1;
my $root = dirname($FindBin::RealBin);
my ($input, $settings, $configfile, $nosnp, $start, $stop) = (undef, undef, undef, 0, 1, 10);
GetOptions('i=s' => \$input, 's=s' => \$settings, 'c=s' => \$configfile, 'nosnp' => \$nosnp,
	'start=i' => \$start, 'stop=i' => \$stop)
	or fail("Usage: disperse.pl -i <gene names> -s <settings> [-c <config>] [-nosnp] [-start N] [-stop N]");
fail("No input file of gene names given (-i)") unless defined $input;
fail("No settings file given (-s)") unless defined $settings;
fail("Input file does not exist: $input") unless -r $input;
fail("Settings file does not exist: $settings") unless -r $settings;

# Where the data files and the Java classes are; the config file (key=value lines) may change each.
my %config = (
	genes => "$root/stubs/genome/genes.txt",
	genome => "$root/stubs/genome/genome.fa",
	variations => "$root/stubs/genome/variations.txt",
	flank => 100,
	java => 'java',
	classpath => "$root/target/classes:$root/target/lib/*",
);
if (defined $configfile) {
	open(my $in, '<', $configfile) or fail("Config file does not exist: $configfile");
	while (<$in>) {
		next if /^\s*(#|$)/;
		chomp;
		my ($key, $value) = split /\s*=\s*/, $_, 2;
		$config{$key} = $value;
	}
	close $in;
}

my $targets = "$input.target";
my $designTargets = $nosnp ? $targets : "$input.snp_target";
stage(1, 'targets', sub { make_targets() });
unless ($nosnp) {
	stage(2, 'variations', sub { java('FilterVariations', '-t', $targets, '-m', $config{variations}, '-v', "$input.variation") });
	stage(3, 'substitutions', sub { java('AddSubstitutions', '-t', $targets, '-v', "$input.variation", '-o', "$input.snp_target") });
}
stage(4, 'design', sub { java('PieceMaker', '-t', $designTargets, '-s', $settings, '-o', "$input.fragment", '-r', "$input.report") });
stage(5, 'selection', sub { java('SelectFragmentSet', '-t', $designTargets, '-s', $settings, '-f', "$input.fragment", '-o', "$input.selection") });
print "Disperse finished\n";

sub fail {
	print STDERR "$_[0]\n";
	exit 1;
}

sub stage {
	my ($n, $name, $run) = @_;
	return if $n < $start || $n > $stop;
	print "Stage $n: $name\n";
	$run->();
}

sub java {
	my ($tool, @args) = @_;
	my @command = ($config{java}, '-cp', $config{classpath}, "edu.stanford.disperse.$tool", @args);
	print join(' ', @command), "\n";
	system(@command) == 0 or fail("$tool failed with exit code " . ($? >> 8));
}

# Each exon of each named gene with its flanks: ID, chromosome, start, end, exon in target
# coordinates, sequence.
sub make_targets {
	my (%exons, %chromosomes, $id);
	open(my $table, '<', $config{genes}) or fail("Gene table does not exist: $config{genes}");
	while (<$table>) {
		chomp;
		my ($gene, @exon) = split /\t/;
		push @{$exons{$gene}}, \@exon if !/^#/ && @exon == 3;
	}
	close $table;
	open(my $fasta, '<', $config{genome}) or fail("Genome file does not exist: $config{genome}");
	while (<$fasta>) {
		chomp;
		if (/^>(\S+)/) { $id = $1; } elsif (defined $id) { $chromosomes{$id} .= uc $_; }
	}
	close $fasta;
	open(my $in, '<', $input) or fail("Input file does not exist: $input");
	open(my $out, '>', $targets) or fail("Cannot write $targets");
	print $out "#ID\tparentID\tstart\tend\tregionStart\tregionEnd\tsequence\n";
	my $count = 0;
	while (my $name = <$in>) {
		$name =~ s/^\s+|\s+$//g;
		next if $name eq '' || $name =~ /^#/;
		unless ($exons{$name}) {
			print "Gene not found: $name\n";
			next;
		}
		my $n = 0;
		for my $exon (@{$exons{$name}}) {
			my ($chromosome, $exonStart, $exonEnd) = @$exon;
			my $seq = $chromosomes{$chromosome};
			fail("Chromosome $chromosome of $name is not in $config{genome}") unless defined $seq;
			my $s = max(1, $exonStart - $config{flank});
			my $e = min(length $seq, $exonEnd + $config{flank});
			printf $out "%s_%d\t%s\t%d\t%d\t%d\t%d\t%s\n", $name, ++$n, $chromosome, $s, $e,
				$exonStart - $s + 1, $exonEnd - $s + 1, substr($seq, $s - 1, $e - $s + 1);
			$count++;
		}
	}
	close $in;
	close $out;
	print "Wrote $count targets to $targets\n";
	fail("No targets found") unless $count;
}
